package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.config.ConfigurationAdapter;
import com.quavelin.hyve3d.config.MaskProperties;
import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.config.NamedString;
import com.quavelin.hyve3d.config.RingMaskProperties;
import com.quavelin.hyve3d.network.interconnection.implementations.SimpleSessionController;
import com.jme3.texture.TextureCubeMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The application the File and Edit menu tests work on, wired as Nina.start() wires it. */
class TestApplications {

	/** An application as Nina.start() wires it: a local hyve in a new session of the repository. */
	static HyveApplication newApplication() throws Exception {
		HyveApplication app = new HyveApplication(UUID.randomUUID());
		Hyve hyve = new Hyve(UUID.randomUUID(), new TestConfiguration());
		app.setLocalHyve(hyve);
		SimpleSessionController sessions = new SimpleSessionController();
		app.setSessionRepository(sessions);
		hyve.joinSession(sessions.createNewSession(app.getLocalSessionId(), "test session"));
		return app;
	}

	private static class TestConfiguration implements ConfigurationAdapter {
		private String name = "test hyve";

		public String getHyveName() { return name; }
		public void setHyveName(String hyveName) { name = hyveName; }
		public RingMaskProperties getRingMaskProperties() { return null; }
		public MaskProperties getEllipseMaskProperties() { return null; }
		public NamedAngle getHydraControllerAttachmentAngle() { return new NamedAngle("attachment", 0); }
		public NamedAngle getNorthHeading() { return new NamedAngle("north", 0); }
		public NamedString getUsedRotationSensor() { return null; }
		public Map<TextureCubeMap.Face, Boolean> getEnabledFaces() { return new HashMap<>(); }
		public void setEnabledFaces(Map<TextureCubeMap.Face, Boolean> enabledFaces) { }
	}
}
