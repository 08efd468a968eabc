/*
 * Declares an empty configuration class with no fields or methods.
 */
package com.zennora.mask.app.config;

public class AppDataConfig {
}
