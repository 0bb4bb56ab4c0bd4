/*
 * Holds one named, typed panel property value along with whether null is allowed, and converts it
 * to and from strings for storage. Construction classes the declared class as SIMPLE when it is an
 * enum or one of the listed basic and colour types, and as TRACKED otherwise. setValueFromObject
 * turns the text "NULL" into null, enforces nullability, and parses any value whose class differs
 * from the property class through getValueFromString. getStringValue goes the other way, writing
 * null as an empty string and enums by constant name.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.Objects;
import java.util.Set;

import ixtenix.util.colour.ColourScale;
import ixtenix.util.colour.ColourSpectrum;

import ixtenix.util.colour.ColourUtils;

public class PanelPropertyItem<T> {
   public enum PropertyType {
      SIMPLE, // types listed in SIMPLE_TYPE_CLASSES and enums
      TRACKED // all other types
   }

   // Wrapper whose class counts as a simple property type
   public static class SimplePropertyTypeWrapper {
      /**
       * Lets an arbitrary object count as SIMPLE, since only the wrapper's class is checked
       * against the set.
       */
      Object value;
   };

   //@formatter:off
   /**
    * Below is a list of all the simple property types. All other non-enum types are tracked.
    */
   private final static Set<Class<?>> SIMPLE_TYPE_CLASSES = Set.of(
         String.class,
         Boolean.class,
         Integer.class,
         Float.class,
         Double.class,
         Color.class,
         ColourSpectrum.class,
         ColourScale.class,
         SimplePropertyTypeWrapper.class
         );
   //@formatter:on

   private final String name;
   private T value;
   private final Class<T> type;
   private final boolean nullable;
   /**
    * Text that can be shown in place of a null value; getStringValue ignores it and still writes
    * an empty string.
    */
   private String nullText;
   /**
    * Fixed at construction from the declared class, not from the runtime class of any later value.
    */
   final PropertyType propertyType;

   /**
    * The class comes from the initial value's runtime class, so initialValue must not be null
    * because getClass would throw a NullPointerException; use the Class overload to start from
    * null.
    */
   public static <T> PanelPropertyItem<T> nullable(String name, T initialValue) {
      return new PanelPropertyItem<>((Class<T>) initialValue.getClass(), name, initialValue, true);
   }

   public static <T> PanelPropertyItem<T> nullable(String name, Class<T> propertyClass) {
      return new PanelPropertyItem<>(propertyClass, name, null, true);
   }

   public static <T> PanelPropertyItem<T> nonNullable(String name, T initialValue) {
      return new PanelPropertyItem<>((Class<T>) initialValue.getClass(), name, initialValue, false);
   }

   public PanelPropertyItem(Class<T> type, String name, T initialValue) {
      this(type, name, initialValue, false);
   }

   public PanelPropertyItem(Class<T> type, String name, T initialValue, boolean nullable) {
      this.name = name;
      this.value = initialValue;
      this.type = type;
      this.nullable = nullable;
      this.propertyType = inferPropertyType(type);
   }

   protected PropertyType inferPropertyType(Class c) {

      if (SIMPLE_TYPE_CLASSES.contains(c) || c.isEnum()) {
         return PropertyType.SIMPLE;
      } else {
         return PropertyType.TRACKED;
      }
   }

   public T getValue() {
      return value;
   }

   public void setValue(T value) {
      this.value = value;
   }

   /**
    * Returns true only when the stored value changes; for example, an Integer property holding 12
    * given the string "12" parses it to 12 and returns false, while "13" stores 13 and returns
    * true.
    */
   public boolean setValueFromObject(Object value) {
      if (value instanceof String) {
         String stringValue = (String) value;
         // The string "NULL" stands for a null value
         if ("NULL".equals(stringValue)) {
            value = null;
         }
      }
      if (value == null && !nullable) {
         throw new IllegalArgumentException("Cannot set null value for property " + name);
      }
      T newValue;
      // A value whose exact class differs from the property class, including a subclass instance,
      // is converted from its toString text; a value already of that class is stored as it is.
      if (value != null && value.getClass() != getPropertyClass()) {
         newValue = (T) getValueFromString(value.toString(), type);
      } else {
         newValue = (T) value;
      }
      if (!Objects.equals(newValue, this.value)) {
         setValue(newValue);
         return true;
      } else {
         return false;
      }
   }

   /**
    * A nullable property written here as an empty string reads back as null, because
    * getValueFromString maps empty text to null.
    */
   public String getStringValue() {
      if (type == Color.class) {
         return ColourUtils.DBColourString((Color) getValue(), true, false);
      } else if (value == null) {
         // Nulls serialise as blank strings
         return "";
      } else if (type.isEnum() && getValue() instanceof Enum) {
         // This just guarantees the enum string is set properly since it might be a anonymous subclass   
         return ((Enum) getValue()).name();
      } else {
         return getValue().toString();
      }
   }

   public String getName() {
      return name;
   }

   public boolean isNullable() {
      return nullable;
   }

   public Class<T> getPropertyClass() {
      return type;
   }

   /**
    * Parse failures surface as library exceptions, such as NumberFormatException from
    * Integer.parseInt, while Boolean.parseBoolean yields false for any text other than "true" in
    * any letter case.
    */
   public Object getValueFromString(String s, Class c) {
      if (s == null || s.isEmpty()) {
         if (!nullable) {
            throw new IllegalArgumentException("Illegal null value for property: " + name);
         }
         return null;
      }
      if (c == String.class) {
         return s;
      } else if (c == Boolean.class) {
         return Boolean.parseBoolean(s);
      } else if (c == Integer.class) {
         return Integer.parseInt(s);
      } else if (c == Float.class) {
         return Float.parseFloat(s);
      } else if (c == Double.class) {
         return Double.parseDouble(s);
      } else if (c == Color.class) {
         return ColourUtils.getColour(s);
      } else if (c == ColourSpectrum.class) {
         return ColourSpectrum.parse(s);
      } else if (c == ColourScale.class) {
         return ColourScale.fromString(s);
      } else if (c.isEnum()) {
         // Matching is by exact constant name; when nothing matches, Enum.valueOf throws
         // IllegalArgumentException.
         final Object[] values = c.getEnumConstants();
         for (final Object value : values) {
            final Enum enumValue = (Enum) value;
            if (enumValue.name().equals(s)) {
               return enumValue;
            }
         }
         // Fallback to the expensive implementation.
         return Enum.valueOf(c, s);
      }
      throw new IllegalArgumentException("Unknown type to get value from " + c);
   }
   
   @Override
      public String toString() {
         return name + ":" + Objects.toString(value);
      }

   public String getNullText() {
      return nullText;
   }

   public void setNullText(String nullText) {
      this.nullText = nullText;
   }

}
