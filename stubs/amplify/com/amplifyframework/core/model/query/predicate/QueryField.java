// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: ein Feld eines Modells, dessen
// Wert die Bedingung aus dem gleichnamigen Feld des Datensatzes liest.
package com.amplifyframework.core.model.query.predicate;

import java.lang.reflect.Field;
import java.util.Objects;

public final class QueryField {
    private final String fieldName;

    private QueryField(String fieldName) {
        this.fieldName = fieldName;
    }

    public static QueryField field(String modelName, String fieldName) {
        return new QueryField(fieldName);
    }

    public QueryPredicate eq(Object value) {
        return model -> Objects.equals(value, wert(model));
    }

    private Object wert(Object model) {
        try {
            Field field = model.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(model);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Feld " + fieldName + " fehlt in " + model.getClass().getSimpleName(), e);
        }
    }
}
