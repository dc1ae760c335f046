/*
 * Debug helpers: print has an empty body, and printHex lays bytes out in rows of 16. Each row
 * holds uppercase hex pairs and then a character column that shows control characters as dots.
 */
package kr.or.alvivik.openauth;

public class KFTCBioOpenDebug implements KFTCBioOpenConst
{
	private static final String TAG = "KFTC.BioOpenAuth";
	private static final int MAX_LENGTH = 4000;
	
	public static void print(String message)
	{
	}

	/**
	 * HexDump for Debug
	 */
	public static void printHex(String name, byte[] input)
	{
		printHex(input);
	}

	public static void printHex(byte[] input)
	{
		if (input == null)
		{
			return;
		}

		final int size = input.length;
		final int rowCount = size / 16;

		// Runs rowCount + 1 times. For 20 bytes, the rows cover bytes 0-15 and 16-19; for exactly
		// 32 bytes, the third row holds no bytes.
		for (int row = 0; row <= rowCount; ++row)
		{
			final StringBuffer line = new StringBuffer(83);
			final int rowStart = row * 16;
			final int rowEnd = rowStart + Math.min(16, size - rowStart);
			int j = 0;

			for (j = rowStart; j < rowEnd; ++j)
			{
				char value = Character.forDigit((input[j] >> 4) & 0x0F, 16);
				line.append(Character.toUpperCase(value));
				value = Character.forDigit(input[j] & 0x0F, 16);
				line.append(Character.toUpperCase(value));
				line.append(':');
			}
			// Pads short rows so the character column lines up; a row of n bytes gets 17 - n
			// three-space groups.
			for (j = 16; j >= (rowEnd - rowStart); --j)
			{
				line.append("   ");
			}
			for (j = rowStart; j < rowEnd; ++j)
			{
				final char value = (char) input[j];
				line.append(Character.isISOControl(value) ? '.' : value);
			}
		}
	}

	public static void printHex(byte[] input, int offset, int length)
	{
		// offset + length must lie within input, or arraycopy throws.
		byte[] temp = new byte[length];
		System.arraycopy(input, offset, temp, 0, length);

		printHex(temp);
	}

}
