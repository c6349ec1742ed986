/*
 * Routes text commands from a terminal conversation to the ambient light and the two directional
 * lights of the scene manager, replying with the resulting state. For each directional light, a
 * remote control can register a drawing area direction observer with the hyve. Once that observer
 * is connected to an adapter, direction changes from the adapter are copied to the light.
 * setSceneManager must run before any command, because the remote controls are built there.
 * connectHyve must run before a request-connect command, because registering goes through the
 * hyve.
 */
package com.quavelin.hyveclient;

import com.quavelin.hyve3d.applicationcontrol.TerminalConversation;
import com.quavelin.hyve3d.hyve.DrawingAreaDirectionAdapter;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.rendering.Jme3HyveSceneManager;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

public class SceneController {
    private Jme3HyveSceneManager sceneManager;
    private Hyve localHyve;
    private LightRemoteControl light_RC_dir1;
    private LightRemoteControl light_RC_dir2;

    /**
     * Connects this controller to the local hyve, which is used to
     * register drawing area direction observers.
     *
     * @param localHyve connecting back to model layer
     */
    public void connectHyve(Hyve localHyve) {
        this.localHyve = localHyve;
    }

    /**
     * Controlling single lights
     *
     * @param sceneManager scenemanager managing all scene-based components
     */
    public void setSceneManager(Jme3HyveSceneManager sceneManager) {
        this.sceneManager = sceneManager;

        this.sceneManager.getDirectional1();
        this.sceneManager.getDirectional2();
        this.sceneManager.getAmbient();
        // Each remote control wraps one directional light and carries the suffix used in its
        // replies, such as connected-dl1.
        light_RC_dir1 = new LightRemoteControl(sceneManager.getDirectional1(), "dl1");
        light_RC_dir2 = new LightRemoteControl(sceneManager.getDirectional2(), "dl2");
    }

    /**
     * Builds a fresh observer bound to this light and remote control and registers it with the
     * hyve. The observer only touches the light after connect hands it an adapter.
     */
    private SceneControllerDirectionObserver connectDrawingAreaDirectionObserver(Jme3HyveSceneManager.LightAdapter la, LightRemoteControl remoteControl) {
        SceneControllerDirectionObserver diro = new SceneControllerDirectionObserver(la, remoteControl);
        this.localHyve.registerDrawingAreaDirectionObserver(diro);
        return diro;
    }

    /**
     * Holds at most one current observer for its light. diro is the link that lets a late connect
     * or cancel tell whether it still belongs to the latest request.
     */
    private class LightRemoteControl {
        private final String identifier;
        private TerminalConversation conversation;
        private com.quavelin.hyve3d.rendering.Jme3HyveSceneManager.LightAdapter light;
        private SceneControllerDirectionObserver diro;

        public LightRemoteControl(Jme3HyveSceneManager.LightAdapter light, String identifier) {
            this.identifier = identifier;
            this.light = light;
        }

        /**
         * Stores the conversation first so onConnect can reply to it. It then cancels any earlier
         * observer before registering a new one, so a repeated request leaves only the latest
         * observer able to attach.
         */
        private void request(TerminalConversation conversation) {
            this.conversation = conversation;
            cancel();
            diro = connectDrawingAreaDirectionObserver(light, this);
        }

        /**
         * Drops the observer reference and ends its binding, so disconnect() does nothing until the next request.
         */
        public void cancel() {
            SceneControllerDirectionObserver old = diro;
            diro = null;
            if (null != old) {
                old.cancelFromButton();
            }
        }

        /**
         * Unlike cancel, this keeps the diro reference, so the observer stays current after its
         * adapter is destroyed.
         */
        public void disconnect() {
            if (null != diro) {
                diro.cancelFromButton();
            }
        }

        /**
         * Called from the observer's connect once it has attached. The reply goes to the
         * conversation of the most recent request.
         */
        private void onConnect() {
            if (null != conversation) {
                conversation.reply("scenectrl light connected-" + identifier);
            } else {
                System.out.println("LightRemoteControl::onConnect - this.conversation was null");
            }
        }
    }

    /**
     * Lives in two states: before connect it has no adapter, and canceled decides whether a later
     * connect attaches or destroys the adapter it receives.
     */
    private class SceneControllerDirectionObserver implements DrawingAreaDirectionAdapter.DirectionObserver {
        private DrawingAreaDirectionAdapter adapter;
        private Jme3HyveSceneManager.LightAdapter la;
        private LightRemoteControl lightRemoteControl;
        private boolean canceled;

        public SceneControllerDirectionObserver(Jme3HyveSceneManager.LightAdapter la, LightRemoteControl lrc) {
            this.la = la;
            this.lightRemoteControl = lrc;
        }

        @Override
        public void onDirectionChange(Vector3f newDirection) {
            this.la.setDirection(newDirection);
        }

        @Override
        public void connect(DrawingAreaDirectionAdapter adapter) {
            // The adapter is stored even when canceled. A canceled observer destroys it at once
            // instead of adding itself as a listener.
            this.adapter = adapter;
            if (canceled) {
                adapter.destroy();
                return;
            }
            this.adapter.addObserver(this);
            // Copies the adapter's current direction right away, so the light matches before the
            // first change notification arrives.
            this.la.setDirection(adapter.getDirection());
            lightRemoteControl.onConnect();
        }

        @Override
        public void cancel() {
            // Acts only while this observer is still the remote control's current one, so a stale
            // observer cannot drop a newer request.
            if (lightRemoteControl.diro == this) {
                lightRemoteControl.cancel();
            }
        }

        /**
         * Destroys the connected adapter, if there is one.
         */
        public void cancelFromButton() {
            // Setting canceled first also covers an observer that is not yet connected: its later
            // connect then destroys the adapter instead of attaching.
            canceled = true;
            if (null != adapter) {
                adapter.destroy();
            }
        }
    }

    /**
     * Matches a prefix, then compares the trimmed remainder exactly against fixed commands. For
     * example, "scenectrl al  off " turns the ambient light off, while an unknown or differently
     * cased remainder falls through both switches without any reply.
     */
    public void receiveTerminalStringCommand(String terminalCommandString, TerminalConversation conversation) {
        if (terminalCommandString.startsWith("scenectrl al ")) {
            String lightcmd = terminalCommandString.substring("scenectrl al ".length());
            switch (lightcmd.trim()) {
                case "on":
                    this.sceneManager.getAmbient().setEnabled(true);
                    conversation.reply("scenectrl al is on");
                    break;
                case "off":
                    this.sceneManager.getAmbient().setEnabled(false);
                    conversation.reply("scenectrl al is off");
                    break;
                case "color=red":
                    this.sceneManager.getAmbient().setColor(ColorRGBA.Red);
                    conversation.reply("scenectrl al color is red");
                    break;
                case "resetcolor":
                    this.sceneManager.getAmbient().setColor(ColorRGBA.White);
                    conversation.reply("scenectrl al color is white");
                    break;
            }
        } else if (terminalCommandString.startsWith("scenectrl light ")) {
            String lightcmd = terminalCommandString.substring("scenectrl light ".length());
            switch (lightcmd.trim()) {
                case "status all":
                    conversation.reply("scenectrl light directional 1 is " + (this.sceneManager.getDirectional1().getEnabled() ? "on" : "off"));
                    conversation.reply("scenectrl light directional 2 is " + (this.sceneManager.getDirectional2().getEnabled() ? "on" : "off"));
                    conversation.reply("scenectrl light ambient is " + (this.sceneManager.getAmbient().getEnabled() ? "on" : "off"));
                    break;
                case "directional 1 on":
                    this.sceneManager.getDirectional1().setEnabled(true);
                    conversation.reply("scenectrl light directional 1 is on");
                    break;
                case "directional 1 off":
                    this.sceneManager.getDirectional1().setEnabled(false);
                    conversation.reply("scenectrl light directional 1 is off");
                    break;
                case "directional 2 on":
                    this.sceneManager.getDirectional2().setEnabled(true);
                    conversation.reply("scenectrl light directional 2 is on");
                    break;
                case "directional 2 off":
                    this.sceneManager.getDirectional2().setEnabled(false);
                    conversation.reply("scenectrl light directional 2 is off");
                    break;
                // The waiting reply is sent right after registering; connected-dl1 follows only
                // once the observer is connected.
                case "request-connect-dl1":
                    light_RC_dir1.request(conversation);
                    conversation.reply("scenectrl light waiting-to-connect-dl1");
                    break;
                case "request-connect-dl2":
                    light_RC_dir2.request(conversation);
                    conversation.reply("scenectrl light waiting-to-connect-dl2");
                    break;
                case "cancel-connect-dl1":
                    light_RC_dir1.cancel();
                    conversation.reply("scenectrl light canceled-to-connect-dl1");
                    break;
                case "cancel-connect-dl2":
                    light_RC_dir2.cancel();
                    conversation.reply("scenectrl light canceled-to-connect-dl2");
                    break;
                case "disconnect-dl1":
                    light_RC_dir1.disconnect();
                    conversation.reply("scenectrl light disconnected-dl1");
                    break;
                case "disconnect-dl2":
                    light_RC_dir2.disconnect();
                    conversation.reply("scenectrl light disconnected-dl2");
                    break;
            }
        }
    }
}
