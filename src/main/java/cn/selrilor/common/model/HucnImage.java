/*
 * Pairs a local file path with a selected flag that can be changed.
 */
package cn.selrilor.common.model;

/**
 * 图片选择网格中的一张本地图片。
 */
public class HucnImage {
	private String path;
	private boolean select;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
