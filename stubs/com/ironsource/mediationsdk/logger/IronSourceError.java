package com.ironsource.mediationsdk.logger;

/** Stand-in for the IronSource SDK's error report; the project reads nothing from it. */
public class IronSourceError {
}
