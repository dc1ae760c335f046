package encoding;

import java.io.IOException;

/**
 * Interface for adding values to a struct.
 * 
 */
public interface StructEncoder
{

    /**
     * Add a field with the given key and value to the struct
     * 
     * @param fieldDescriptor
     *            the descriptor of the field
     * @param value
     *            the value of the field
     * @return this encoder
     * @throws IOException
     *             The encoding to write the value failed
     */
    StructEncoder addValue(FieldDescriptor fieldDescriptor, Object value) throws IOException;

    /**
     * Keyed by a plain string rather than a FieldDescriptor, and takes only an int value.
     */
    @Deprecated
    StructEncoder addIntField(String key, int value) throws IOException;

    /**
     * Add a field with the given key and value to the struct
     * 
     * @param fieldDescriptor
     *            the descriptor of the field
     * @param value
     *            the value of the field
     * @return this encoder
     * @throws IOException
     *             The encoding to write the value failed
     */
    StructEncoder addLongValue(FieldDescriptor fieldDescriptor, long value) throws IOException;

    /**
     * String-keyed like addIntField, but accepts any object as the value.
     */
    @Deprecated
    StructEncoder addObjectField(String key, Object value) throws IOException;
}
