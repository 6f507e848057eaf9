/*
 * Mutable holder for a slice of a byte array: start offset, length and the array.
 */
package com.selnotec.main.net;

class DataChunk
{
	public int offset = 0;
	public int length = 0;
	public byte[] data = null;
}
