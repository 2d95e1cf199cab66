/*
 * Stand-in for the ad SDK's ad request, which no registry here serves; no ad service is rebuilt.
 */
package com.google.ads;

public class AdRequest {
}
