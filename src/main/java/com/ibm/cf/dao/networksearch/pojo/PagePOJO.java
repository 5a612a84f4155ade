/*
 * Pagination settings in which number starts at 1 and offset at 0; the setters accept any int,
 * negatives included.
 */
package com.ibm.cf.dao.networksearch.pojo;

public class PagePOJO {

	private int number = 1;
	private int offset;

	public int getNumber() { return number; }
	public void setNumber(int number) { this.number = number; }
	public int getOffset() { return offset; }
	public void setOffset(int offset) { this.offset = offset; }
}
