package encoding;

import java.io.IOException;
import java.io.Writer;

/**
 * Interface for encoding an object.
 */
public interface ObjectEncoder {

	/**
	 * Encodes the given object and writes it to the given Writer.
	 * 
	 * @param o
	 *            an object to encode
	 * @param writer
	 *            a Writer to write encoded content to
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	void write(Object o, Writer writer) throws IOException;

	/**
	 * Encodes the given object.
	 * 
	 * @param o
	 *            an object to encode
	 * @return an encoded string
	 */
	String encode(Object o);
}
