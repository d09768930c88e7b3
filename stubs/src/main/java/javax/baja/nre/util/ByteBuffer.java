// Stand-in for the host framework's javax.baja.nre.util.ByteBuffer (the host is not part of this repository).
package javax.baja.nre.util;

import java.io.EOFException;
import java.io.IOException;

/**
 * A growable byte buffer: writes append at the end, reads take bytes from a read position.
 * Multi-byte values are read in big-endian order unless set otherwise.
 */
public class ByteBuffer
{
  public ByteBuffer()
  {
    this(new byte[256], 0);
  }

  /** A buffer holding the bytes (the array is used, not copied). */
  public ByteBuffer(byte[] bytes)
  {
    this(bytes, bytes.length);
  }

  /** A buffer holding the first length bytes of the array. */
  public ByteBuffer(byte[] bytes, int length)
  {
    this.bytes = bytes;
    this.length = length;
  }

  /** The number of bytes written. */
  public int getLength() { return length; }

  public boolean isBigEndian() { return bigEndian; }

  public void setBigEndian(boolean bigEndian) { this.bigEndian = bigEndian; }

  /** Empties the buffer. */
  public void reset()
  {
    length = 0;
    position = 0;
  }

////////////////////////////////////////////////////////////////
// Write
////////////////////////////////////////////////////////////////

  public void write(byte[] source, int offset, int count)
  {
    ensureCapacity(length + count);
    System.arraycopy(source, offset, bytes, length, count);
    length += count;
  }

  public void writeByte(int value)
  {
    ensureCapacity(length + 1);
    bytes[length++] = (byte)value;
  }

  private void ensureCapacity(int capacity)
  {
    if (capacity > bytes.length)
    {
      byte[] grown = new byte[Math.max(capacity, bytes.length * 2)];
      System.arraycopy(bytes, 0, grown, 0, length);
      bytes = grown;
    }
  }

////////////////////////////////////////////////////////////////
// Read
////////////////////////////////////////////////////////////////

  /** Reads up to count bytes; returns the number read, -1 at the end. */
  public int read(byte[] target, int offset, int count)
  {
    int available = length - position;
    if (available <= 0)
    {
      return count == 0 ? 0 : -1;
    }
    int n = Math.min(count, available);
    System.arraycopy(bytes, position, target, offset, n);
    position += n;
    return n;
  }

  public void readFully(byte[] target)
    throws IOException
  {
    if (read(target, 0, target.length) < target.length && target.length > 0)
    {
      throw new EOFException();
    }
  }

  public byte readByte()
    throws IOException
  {
    if (position >= length)
    {
      throw new EOFException();
    }
    return bytes[position++];
  }

  public boolean readBoolean()
    throws IOException
  {
    return readByte() != 0;
  }

  public int readUnsignedShort()
    throws IOException
  {
    return (int)readNumber(2);
  }

  public short readShort()
    throws IOException
  {
    return (short)readNumber(2);
  }

  public int readInt()
    throws IOException
  {
    return (int)readNumber(4);
  }

  public long readLong()
    throws IOException
  {
    return readNumber(8);
  }

  public float readFloat()
    throws IOException
  {
    return Float.intBitsToFloat(readInt());
  }

  public double readDouble()
    throws IOException
  {
    return Double.longBitsToDouble(readLong());
  }

  /** An unsigned number of size bytes in the buffer's byte order. */
  private long readNumber(int size)
    throws IOException
  {
    if (position + size > length)
    {
      throw new EOFException();
    }
    long value = 0;
    for (int i = 0; i < size; i++)
    {
      int b = bytes[position + (bigEndian ? i : size - 1 - i)] & 0xFF;
      value = (value << 8) | b;
    }
    position += size;
    return value;
  }

  private byte[] bytes;
  private int length;
  private int position;
  private boolean bigEndian = true;
}
