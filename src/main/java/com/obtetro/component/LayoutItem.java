/*
 * Plain data holder for one label layout: a text label, its scale, rotation and x/y offsets, plus
 * a list of TextStyle entries, each pairing a text with a size. No field is checked or derived;
 * getters return exactly what was last set.
 */
package com.obtetro.component;

import java.util.ArrayList;

public class LayoutItem {
	private String label;
	private float scale;
	private float offsetX;
	private float offsetY;
	private float rotation;

	private ArrayList<TextStyle> styles;


	/**
	 * Every float starts at 0, scale included, and label and styles start null until set.
	 */
	public LayoutItem() {
	}

	/**
	 * 尺寸缩放倍数
	 */
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * 旋转角度
	 */
	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/**
	 * 水平位偏移
	 */
	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * 垂直位偏移
	 */
	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * 标签数据
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 标签多style数据
	 */
	public ArrayList<TextStyle> getStyles() {
		// Returns the stored list itself, so changes made through it affect this item.
		return styles;
	}

	public void setStyles(ArrayList<TextStyle> styles) {
		this.styles = styles;
	}

	public static class TextStyle{
		private String text;
		private float size;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public float getSize() {
			return size;
		}

		public void setSize(float size) {
			this.size = size;
		}
	}
}
