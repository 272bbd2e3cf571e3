package com.dorbetor.sdk;

/**
 * The caller's listener on a strategy load, kept by StrategyCfg.
 */
public interface StrategyListener {
}
