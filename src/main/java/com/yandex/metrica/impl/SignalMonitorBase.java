package com.yandex.metrica.impl;

/**
 * Base type of the signal monitors.
 */
abstract class SignalMonitorBase {
}
