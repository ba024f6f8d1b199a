package com.synenex.dudustory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.synenex.dudustory.stub.AndroidHost;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric's application for App (found by its name): the JVM host has no native libraries, so
 * SoLoader runs in test mode and, after App has set Fresco up, the pipeline is set up again on Java
 * heap buffers so images decode. Each application gets a new default EventBus, as a new process
 * would (activities of earlier tests stay subscribed to the old one), and the API server stand-in.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        AndroidHost.server();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
