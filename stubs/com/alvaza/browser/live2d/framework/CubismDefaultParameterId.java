// Stand-in for the Cubism framework's standard parameter ids (engine code, not served).
package com.alvaza.browser.live2d.framework;

public class CubismDefaultParameterId {
    public enum ParameterId {
        ANGLE_X("ParamAngleX"), ANGLE_Y("ParamAngleY"), ANGLE_Z("ParamAngleZ"), BODY_ANGLE_X("ParamBodyAngleX"),
        EYE_BALL_X("ParamEyeBallX"), EYE_BALL_Y("ParamEyeBallY"), BREATH("ParamBreath");

        private final String id;

        ParameterId(String id) { this.id = id; }

        public String getId() { return id; }
    }
}
