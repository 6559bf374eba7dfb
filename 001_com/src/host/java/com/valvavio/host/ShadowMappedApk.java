package com.valvavio.host;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The APK signature check reads the archive through a memory map made with the platform's own
 * DirectByteBuffer, which the JVM does not let it build: the same bytes are read from the file.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMappedApk {
  @RealObject private Object real;

  @Implementation
  protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size) throws Exception {
    FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
    // mFilePosition is where the mapped region starts in the file; offset counts from there.
    long start = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
    ByteBuffer buffer = ByteBuffer.allocate(size);
    // The stream is not closed, because closing it would close mFd, which the data source still
    // holds.
    FileInputStream in = new FileInputStream(fd);
    // A positional read leaves the channel's position alone. It loops because one read may return
    // fewer bytes than asked, and stops at end of file.
    while (buffer.hasRemaining() && in.getChannel().read(buffer, start + buffer.position()) > 0) {
    }
    // Flip so the digester reads from 0 up to the bytes actually read.
    buffer.flip();
    // DataDigester is loaded through the real object's class loader, the sandbox's. consume is
    // made accessible because the interface is hidden.
    Method consume = Class.forName("android.util.apk.DataDigester", false, real.getClass().getClassLoader())
        .getDeclaredMethod("consume", ByteBuffer.class);
    consume.setAccessible(true);
    consume.invoke(digester, buffer);
  }
}
