/*
 * Pairs a field name with a map of properties keyed by class, and bases equals and hashCode on
 * both, so descriptors with the same name and properties compare equal and can serve as map keys.
 */
package app.encoding;

import java.util.Collections;
import java.util.Map;

/**
 * Describes a named field together with its properties.
 */
public final class FieldDescriptor
{
	public final String name;
	public final Map<Class<?>, Object> properties;

	public FieldDescriptor(String name, Map<Class<?>, Object> properties)
	{
		this.name = name;
		this.properties = properties;
	}

	public static FieldDescriptor of(String name)
	{
		// Uses the immutable shared empty map, so a descriptor made this way has no properties.
		return new FieldDescriptor(name, Collections.emptyMap());
	}

	@Override
	public String toString()
	{
		return "FieldDescriptor{" + "name=" + name + ", properties=" + properties.values() + "}";
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(!(o instanceof FieldDescriptor))
		{
			return false;
		}
		FieldDescriptor that = (FieldDescriptor)o;
		return this.name.equals(that.name) && this.properties.equals(that.properties);
	}

	@Override
	public int hashCode()
	{
		// Combines the same two values that equals compares, keeping equal descriptors' hashes
		// equal.
		return 31 * name.hashCode() + properties.hashCode();
	}
}
