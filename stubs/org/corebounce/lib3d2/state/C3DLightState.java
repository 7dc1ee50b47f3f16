// Stand-in for the host's 3D library (org.corebounce.lib3d2.state): a view's lighting quality.
package org.corebounce.lib3d2.state;

public class C3DLightState {
	public enum SSAOSamples { A, B, C, D }

	public enum ShadowQuality { LOW, MEDIUM, HIGH }

	public enum TransparencyQuality { LOW, MEDIUM, HIGH }

	public SSAOSamples ssaoSamples = SSAOSamples.B;
	public ShadowQuality lightShadowQuality = ShadowQuality.MEDIUM;
	public TransparencyQuality transparencyQuality = TransparencyQuality.MEDIUM;
}
