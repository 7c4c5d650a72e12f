package norrera;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A data input stream able to read Little Endian, Big Endian and fixed length
 * strings.
 */
public class JInputStream {
	private boolean littleEndian;
	private int bytesRead;

	protected DataInputStream in;

	public JInputStream() {
		super();
	}

	/**
 * @param in
 *            A DataInputStream
 */
	public JInputStream(DataInputStream in) {
		this.in = in;
	}

	/**
 * Ignore bytes, moving the index pointer forward.
 * 
 * @param numToSkip
 *            The number of bytes to skip.
 * @exception IOException
 *                If anything goes wrong it is thrown.
 */
	public void ignoreBytes(int numToSkip) throws IOException {
		// Skips one byte at a time so each skipped byte is counted in bytesRead; reaching the end
		// of the stream throws EOFException.
		for (int x = 0; x < numToSkip; x++) {
			in.readByte();
			bytesRead++;
		}
	}

	/**
 * Retrieves the next value from the data stream as a float.
 * 
 * @see JInputStream#getInt
 * @return float - The float retrieved.
 * @exception IOException
 *                If something goes wrong.
 */
	public float getFloat() throws IOException {
		int temp;
		temp = getInt();
		// The four bytes are the IEEE 754 bit pattern, so byte order is already handled by getInt.
		float f = Float.intBitsToFloat(temp); // Floating point
												// numbers are
												// stored as ints.
		return f;
	}

	/**
 * Retrieves the next value from the data stream as a Java int. If the
 * boolean value littleEndian is set these values will be flipped
 * before returning.
 * 
 * @see #setLittleEndian
 * @see #isLittleEndian
 * @return int - The int retrieved.
 * @exception IOException
 *                If something goes wrong.
 */
	public int getInt() throws IOException {
		// The count is raised before reading, so it includes the four bytes even if the read
		// fails.
		bytesRead += 4;
		int temp = in.readInt();

		if (littleEndian) {
			// DataInputStream reads big-endian; reversing turns bytes 01 00 00 00 into 1 instead
			// of 16777216.
			temp = Integer.reverseBytes(temp);
		}

		return temp;
	}

	/**
 * Retrieves the next value from the data stream as a long. If the
 * boolean value littleEndian is set these values will be flipped
 * before returning.
 * 
 * @see #setLittleEndian
 * @see #isLittleEndian
 * @return long - The long int retrieved.
 * @exception IOException
 *                If something goes wrong.
 */
	public long getLong() throws IOException {
		bytesRead += 8;
		long temp = in.readLong();
		if (littleEndian) {
			temp = Long.reverseBytes(temp);
		}

		return temp;
	}

	/**
 * Retrieves the next value from the data stream as a double.
 * 
 * @see JInputStream#getLong
 * @return double - The double retrieved.
 * @exception IOException
 *                If something goes wrong.
 */
	public double getDouble() throws IOException {
		double temp;
		temp = Double.longBitsToDouble(getLong()); // Double is stored
													// as long int.
		return temp;
	}

	/**
 * Gets the number of bytes read.
 * 
 * @return Bytes read in so far.
 */
	public int bytesRead() {
		return bytesRead;
	}

	/**
 * Gets the next byte from the stream.
 * 
 * @return byte - The byte retrieved.
 * @exception IOException
 *                If something goes wrong.
 */
	public byte getByte() throws IOException {
		bytesRead++;
		return in.readByte();
	}

	/**
 * Set the boolean value of whether or not to interpret ints and longs as
 * little endian.
 * 
 * @param le
 *            The boolean value to set.
 */
	public void setLittleEndian(boolean le) {
		littleEndian = le;
	}

	/**
 * Gets the boolean value of whether or not to interpret ints and longs as
 * little endian.
 * 
 * @return boolean - Are ints and longs Little Endian?
 */
	public boolean isLittleEndian() {
		return littleEndian;
	}

	/**
 * This function Reads length chars from the stream always returning a
 * string of length length.
 * 
 * @param length
 *            The number of chars to read.
 * @return String - The fixed length string.
 * @exception IOException
 *                If anything goes wrong.
 */
	public String readFixedString(int length) throws IOException {
		String rtn = "";
		for (int i = 0; i < length; i++) { // read length bytes
			// Each byte becomes one char by sign extension, so bytes above 0x7F map to chars near
			// 0xFFFF. These bytes are also left out of bytesRead.
			rtn += ((char) in.readByte()); // create string
		}
		return rtn;
	}

	/**
 * Checks whether the next int is a record length that is repeated after
 * the record. Errors while reading, and lengths outside 1..length, count
 * as right.
 * 
 * @param length
 *            The largest record length to check.
 * @return boolean - false only if the trailing length differs.
 */
	public boolean isRight(long length) {
		// Consumes the leading length, the record and the trailing length, so the stream position
		// moves even though the caller only gets a boolean.
		boolean answer = true;
		try {
			int num = this.getInt();
			if (num > 0 && num <= length) {
				// Reads num/4 ints, so a length that is not a multiple of 4 leaves up to 3 bytes
				// unread and compares the wrong trailing int.
				for (int i = 0; i < num / 4; i++) {
					this.getInt();
				}

				int num2 = this.getInt();

				answer = num == num2;
			} else {
				answer = true;
			}
		} catch (IOException ioe) {
			answer = true;
		} catch (RuntimeException rte) {
			answer = true;
		}
		return answer;
	}
}
