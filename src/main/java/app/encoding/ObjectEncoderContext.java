package app.encoding;

import java.io.IOException;

/**
 * Context to which the fields of an object are added while it is encoded.
 */
public interface ObjectEncoderContext
{
	/**
	 * Add a value as the specified field.
	 *
	 * @param field The field that this value represents.
	 * @param value A value to encode.
	 * @return The context that was used, in order to allow chaining multiple add calls.
	 */
	public ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

	/**
	 * Add a long value as the specified field.
	 *
	 * @param field The field that this value represents.
	 * @param value A long value to encode.
	 * @return The context that was used, in order to allow chaining multiple add calls.
	 */
	public ObjectEncoderContext addLong(FieldDescriptor field, long value) throws IOException;


}
