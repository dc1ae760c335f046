/*
 * Identifies a field by a name plus a property map; of() is the only way shown to build one and it
 * always attaches an empty map, so two descriptors built from the same name are equal and share a
 * hash code.
 */
package encoding;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor
{
    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties)
    {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor of(String name)
    {
        return new FieldDescriptor(name, Collections.<Class<?>, Object> emptyMap());
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof FieldDescriptor))
        {
            return false;
        }

        FieldDescriptor other = (FieldDescriptor) obj;
        return name.equals(other.name) && properties.equals(other.properties);
    }

    @Override
    public int hashCode()
    {
        // Combines both parts compared in equals; a null name passed to of() makes this and equals
        // throw NullPointerException.
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString()
    {
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }

}
