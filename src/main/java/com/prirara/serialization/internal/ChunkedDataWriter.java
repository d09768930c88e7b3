/*
 * Buffers outgoing bytes in a fixed 1024-byte array and hands them to the wrapped ByteBuffer in
 * chunks. WriteByte and Write fill the array and call Flush when it cannot take more, and Close
 * flushes what is left. Callers must call Flush or Close at the end, or the last buffered bytes
 * never reach the stream. Seeking, reading, resizing and setting the position all throw.
 */
package com.prirara.serialization.internal;

import java.io.IOException;

import javax.baja.nre.util.ByteBuffer;

public class ChunkedDataWriter extends ByteBuffer {



    private final int BUFFER_LENGTH = 1024;
    /**
     * Holds bytes not yet passed to stream; only the first writtenBytes entries are pending.
     */
    private byte [] buffer = new byte[1024];
    private ByteBuffer stream;


    /**
     * Count of pending bytes in buffer, from 0 to 1024; Flush resets it to 0.
     */
    private int writtenBytes = 0;

    public boolean CanRead = false;
    public boolean CanSeek = false;

    public boolean CanWrite = true;
    /**
     * Assigned only in the constructor, from the wrapped stream's length at that moment.
     */
    public long Length;

    public int getPosition() {
        return (int) Length;
    }
    public void setPosition() {
        throw new UnsupportedOperationException();
    }

    public ChunkedDataWriter(ByteBuffer stream) {
        this.stream = stream;
        this.Length = stream.getLength() + writtenBytes;
    }

    /**
     * The buffer is flushed when full before the byte is stored, so the store index never reaches
     * 1024.
     */
    public void WriteByte(byte _byte) throws IOException {
        if (this.writtenBytes == 1024) {
            this.Flush();
        }

        buffer[this.writtenBytes] = _byte;
        this.writtenBytes++;
    }

    public void Flush() throws IOException {
        if (this.writtenBytes > 0) {
            this.stream.write(buffer, 0, this.writtenBytes);
            this.writtenBytes = 0;
        }
    }

    public long Seek(long offset, SeekOrigin origin) {
        throw new UnsupportedOperationException();
    }
    public void SetLength(long value) {
        throw new UnsupportedOperationException();
    }
    public int Read(byte[] buffer, int offset, int count) {
        throw new UnsupportedOperationException();
    }
    /**
     * Pending bytes are always flushed before a direct write, which keeps output in call order.
     * Example: with 1000 bytes pending, a write of offset 0 and count 100 fails the fit test (100
     * > 24), so it flushes first, then copies to index 0 and leaves 100 pending.
     */
    public void Write(byte[] bytes, int offset, int count) throws IOException {
        if (count == 0) return;

        if (offset < 0) {
            throw new IOException("Invalid offset value.");
        }

        if (count < 0) {
            throw new IOException("Invalid write length.");
        }

        // Writes that cannot fit into the buffer go straight to the underlying stream
        if (offset + count > this.BUFFER_LENGTH) {
            this.Flush();
            stream.write(bytes, offset, count);
        } else {
            if (offset + count > this.BUFFER_LENGTH - this.writtenBytes) {
                this.Flush();
            }

            System.arraycopy(bytes, offset, buffer, this.writtenBytes, count);

            this.writtenBytes += count;
        }
    }

    public void Close() throws IOException {
        Flush();
    }
}
