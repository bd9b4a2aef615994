/*
 * Callback reporting the position of a clicked slide show item.
 */
package com.galdazo.myapplication.InterfaceSome;

public interface ISlideShowViewClickListener
{
	void onClick(int position);
}
