package io.dcloud.feature.barcode2.config;

/**
 * The scan settings that go with a request for preview frames.
 */
public class CameraConfiguration {
}
