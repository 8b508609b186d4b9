/*
 * Contract for objects that write and read themselves through Java object streams.
 */
package com.alvaza.mmd;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface SerializableExt {
    void write(ObjectOutputStream obj);

    void read(ObjectInputStream obj);

    <T> T create();
}
