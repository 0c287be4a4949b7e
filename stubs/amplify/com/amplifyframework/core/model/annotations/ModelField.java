// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.core.model.annotations;

public @interface ModelField {
    String targetType();

    boolean isRequired() default false;

    boolean isReadOnly() default false;
}
