/*
 * Adds a selection flag to Classes so a class can be marked as picked.
 */
package com.dranorio.special.pad.data.bean;

/**
 * 选中的班级
 */
public class SelectedClass extends Classes{

    public boolean isSelected;

}
