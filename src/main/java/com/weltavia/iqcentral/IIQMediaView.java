/*
 * Declares the initialize and pause calls that media views implement.
 */
package com.weltavia.iqcentral;

public interface IIQMediaView
{
    void initialize();
    void pause();
}
