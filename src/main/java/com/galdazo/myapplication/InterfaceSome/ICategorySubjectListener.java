/*
 * Callback that hands a listener the subject children as a string list.
 */
package com.galdazo.myapplication.InterfaceSome;

import java.util.List;

public interface ICategorySubjectListener
{
	void onSubjectResult(List<String> subjectChildren);
}
