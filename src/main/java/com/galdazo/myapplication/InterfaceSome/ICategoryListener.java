/*
 * Callback that hands a listener the grade children as a string list.
 */
package com.galdazo.myapplication.InterfaceSome;

import java.util.List;

public interface ICategoryListener
{
	void onGradeResult(List<String> gradeChildren);
}
