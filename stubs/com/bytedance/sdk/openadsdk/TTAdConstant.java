// Stand-in for the ad SDK's constants, which is not rebuilt here.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    enum RitScenes { CUSTOMIZE_SCENES }
}
