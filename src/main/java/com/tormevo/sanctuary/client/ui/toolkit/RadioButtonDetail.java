/*
 * Immutable description of one radio row for RadioButtonDetailControl: its caption, a comment used
 * as the extra control's text, an optional initializer array, which extra control to add, and
 * whether the radio starts selected.
 */
package com.tormevo.sanctuary.client.ui.toolkit;

public class RadioButtonDetail {
	private String comment;
	private String text;
	private String[] fieldInitArray;
	private int controlType;
	private boolean selected;
	
	/**
	 * Values for controlType; any other number adds no extra control.
	 */
	public static final int TYPE_EXTRA_CONTROL_TEXT = 1;
	public static final int TYPE_EXTRA_CONTROL_LABEL = 2;
	public static final int TYPE_EXTRA_CONTROL_NONE = 0;
	
	public RadioButtonDetail(String text, String comment, int controlType, boolean selected) {
		// Same as the full constructor with no initializer list.
		this(text,comment,null,controlType,selected);
	}
	
	public RadioButtonDetail(String text, String comment, String[] textInit, int controlType, boolean selected) {
		this.text = text;
		this.comment = comment;
		this.controlType = controlType;
		this.selected = selected;
		fieldInitArray = textInit;
	}
	
	public String getComment() {
		return comment;
	}
	
	public int getExtraControlType() {
		return controlType;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Returns the stored array itself; RadioButtonDetailControl reads only its first entry.
	 */
	public String[] getFieldInitializerList() {
		return fieldInitArray;
	}
}
