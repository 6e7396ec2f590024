/*
 * Loads a whole resource into memory and walks it with a cursor, either as binary (mode 0) or as
 * text (mode 1). Binary mode reads little-endian integers and NUL-terminated strings. Text mode
 * skips whitespace and lines and parses numbers or lines in place. Callers move past what they
 * have parsed with skipToNewline or skipWhitespace.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
	public byte[] data;
	public int length = 0, pos = 0;
	private String resourceName;
	private int mode, spaceChar = 32, tabChar = 9, crChar = 13, lfChar = 10, zeroChar = 48, nineChar = 57, minusChar = 45;

	public ResourceReader(GameLoopCanvas owner, String resource, int mode) {
		resourceName = resource;
		this.mode = mode;
		try {
			InputStream is = getClass().getResourceAsStream("/" + resourceName);
			// available() and a single read may give less than the whole resource: read to the end.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, n);
			}
			data = bos.toByteArray();
			length = data.length;
			// If reading throws, data stays null and length stays 0.
			is.close();
		} catch (IOException e) {
		}
	}

	public final byte readByte() {
		return data[pos++];
	}

	public final void readBytes(byte[] dst, int count) {
		int idx = 0;
		while (count-- > 0) {
			// Stops early at the end of data, leaving the rest of dst unchanged.
			if (pos >= length) {
				return;
			}
			dst[idx++] = data[pos++];
		}
	}

	public final int readInt() {
		// In text mode a decimal number is parsed without moving the position.
		if (mode == 1) {
			boolean end = false;
			int start = pos;
			int p = this.pos;
			do {
				int b;
				if (((b = data[p] & 0xFF) < zeroChar || b > nineChar) && b != minusChar) {
					end = true;
					continue;
				}
				p++;
				// A number that runs to the very end of data yields 0, as does a position holding
				// no digit or minus sign.
				if (p >= length) {
					return 0;
				}
			} while (!end);
			if (p - start <= 0) {
				return 0;
			}
			return Integer.parseInt(new String(data, start, p - start));
		}

		int b0 = data[pos++] & 0xFF;
		int b1 = data[pos++] & 0xFF;
		int b2 = data[pos++] & 0xFF;
		int b3 = data[pos++] & 0xFF;
		// Little-endian: bytes 01 02 00 00 give 0x0201, which is 513.
		return b0 | b1 << 8 | b2 << 16 | b3 << 24;
	}

	public final int readShort() {
		if (mode == 1) {
			boolean end = false;
			int s = pos;
			int p = pos;
			do {
				int b;
				if (((b = data[p] & 0xFF) < zeroChar || b > nineChar) && b != minusChar) {
					end = true;
					continue;
				}
				p++;
				if (p >= length) {
					return 0;
				}
			} while (!end);
			if (p - s <= 0) {
				return 0;
			}
			return Integer.parseInt(new String(data, s, p - s));
		}

		int b0 = data[pos++] & 0xFF;
		int b1 = data[pos++] & 0xFF;
		// Unsigned little-endian: FF FF gives 65535.
		return b0 | b1 << 8;
	}

	public final boolean skipToNewline() {
		boolean found = false;
		if (mode == 0) {
			return false;
		}
		do {
			if ((data[pos] & 0xFF) == lfChar) {
				found = true;
				continue;
			}
			pos++;
			if (pos >= length) {
				return false;
			}
		} while (!found);
		// pos ends just past the LF, and the result tells whether any byte follows it.
		if (++pos < length) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when whitespace runs to the end of data, and true when pos rests on a
	 * non-whitespace byte.
	 */
	public final boolean skipWhitespace() {
		boolean more = false;
		if (mode == 0) {
			return false;
		}
		do {
			int b;
			if ((b = data[pos] & 0xFF) == spaceChar || b == tabChar || b == crChar || b == lfChar) {
				pos++;
				if (pos >= length) {
					return false;
				}
			} else {
				more = true;
			}
		} while (!more);
		return true;
	}

	public final String readToken() {
		boolean term = false;
		if (mode == 0) {
			int s = pos;
			int p = pos;
			while (true) {
				if ((data[p] & 0xFF) == 0) {
					// Setting pos to p + 1 moves past the NUL: the bytes A, B, 0 at pos 0 return
					// "AB" and leave pos at 3.
					String tok = new String(data, pos, p - s);
					pos = p + 1;
					return tok;
				}
				// With no terminator, the cursor moves to the end and the sentinel ":end" is
				// returned.
				if (++p >= length) {
					pos = p;
					return ":end";
				}
			}
		} else {
			int s = pos;
			int p = pos;
			do {
				int b;
				if ((b = data[p] & 0xFF) != crChar && b != lfChar) {
					p++;
					if (p >= length) {
						return ":end";
					}
				} else {
					term = true;
				}
			} while (!term);
			// Text mode returns the line up to CR or LF without moving pos.
			return new String(data, pos, p - s);
		}
	}
}
