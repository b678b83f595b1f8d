/*
 * Pairs a resource name with a content byte array, either allocated zero-filled at a given length
 * or taken as passed.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import java.util.Arrays;

public class SegFile {

    private final String resource;
    private final byte[] content;

    public SegFile(String resource, int length) {
        this.content = new byte[length];
        this.resource = resource;
    }

    public SegFile(String resource, byte[] content) {
        // The array is kept by reference, so later changes made by the caller show through
        // getContent.
        this.content = content;
        this.resource = resource;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SegFile segFile = (SegFile) o;

        // Equality and hashCode use only the content bytes, so files with different resource names
        // but equal content compare equal.
        return Arrays.equals(content, segFile.content);
    }

    public byte[] getContent() {
        return content;
    }

    public String getResource() {
        return resource;
    }

    @Override
    public int hashCode() {

        return Arrays.hashCode(content);
    }

    @Override
    public String toString() {

        return "SegFile{" +
                "content length=" + content.length +
                '}';
    }
}
