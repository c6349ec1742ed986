/*
 * Represents one connected tablet client on the server: it keeps that device's latest rotation,
 * position, frame size, mode and colors, turns incoming network messages into changes of that
 * state, and reports each change to the registered SatelliteObserver set. Outgoing messages go
 * straight to the current SatelliteSession, or wait in a queue until onSessionOpened flushes them
 * and re-sends frame, color, mode and ink. Stroke and pointer messages are forwarded to the
 * StrokeCreationAdapter. Two-dimensional moves are read by the current mode as calibration, as
 * navigation with an optional inertia thread, or as translation of the transformation. The shared
 * Transformation is read and written only while holding its own monitor.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.Satellite;
import com.quavelin.hyve3d.core.SatelliteObserver;
import com.quavelin.hyve3d.core.SatelliteObserver.Action;
import com.quavelin.hyve3d.core.SatelliteObserver.Change;
import com.quavelin.hyve3d.core.SatelliteObserver.SelectionModification;
import com.quavelin.hyve3d.core.SatelliteStroke2DManager;
import com.quavelin.hyve3d.core.Stroke2D;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.core.StylusPressure;
import com.quavelin.hyve3d.core.TransformationOptions;
import com.quavelin.hyve3d.core.commands.Command;
import com.quavelin.hyve3d.core.commands.CommandChangeMode;
import com.quavelin.hyve3d.core.commands.CommandChangeMode.SatelliteMode;
import com.quavelin.hyve3d.core.commands.CommandChangeModeRequest;
import com.quavelin.hyve3d.core.commands.CommandClearSatellite2dCanvas;
import com.quavelin.hyve3d.core.commands.CommandSetBackgroundImage;
import com.quavelin.hyve3d.core.commands.CommandSetFrameColor;
import com.quavelin.hyve3d.core.commands.DrawAreaTransformOptionsCommand;
import com.quavelin.hyve3d.core.commands.SetSatelliteSelectionModeCommand;
import com.quavelin.hyve3d.core.commands.SimpleStringCommand;
import com.quavelin.hyve3d.core.commands.UndoRedoCommand;
import com.quavelin.hyve3d.core.commands.UndoRedoStepsCommand;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.StrokeConverter;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.OrbitMessage;
import com.quavelin.hyve3d.network.messages.PinchPointsMessage;
import com.quavelin.hyve3d.network.messages.Pointing2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage.SubType;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyve3d.network.messages.ZoomMessage;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConfiguration;
import com.quavelin.hyve3d.satellitecenter.SatelliteSession;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * encapsulates info about a client device i.e. an iPad
 * latest info about its state, rotation, position, frame dimensions,...
 * sets these properties by processing messages from the connected iPad
 *
 */
public class IpadSatellite implements Satellite{

    /**
     * Client version string; the constructor replaces this default and checks it for a marker.
     */
    private String version = "unknown";
    private String deviceId;
    /**
     * Starts PAUSED; becomes ACTIVE in onSessionOpened and PAUSED again in onSessionClosed, each
     * real switch firing Change.STATE.
     */
    private SatelliteState state = SatelliteState.PAUSED;
    /**
     * Observers notified of every change and request; being a HashSet, each observer is held once
     * and notification order is unspecified.
     */
    private Set<SatelliteObserver> observer = new HashSet<SatelliteObserver>();
    private String name = "";
    /**
     * Null while no session is open; sendMessage uses this to decide between sending and queueing.
     */
    private SatelliteSession session;
    private Logger logger = Logger.getLogger("IpadSatellite");
    private ColorRGBA regularFrameColor = ColorRGBA.Blue;
    /**
     * Mode the client works in; it decides how Move2DMessage input is interpreted.
     */
    private SatelliteMode currentMode = SatelliteMode.Unkown;
    private SatelliteCenter center;
    /**
     * Holds the frame at zoom start, so each zoom value scales this fixed rectangle instead of
     * compounding on the previous result.
     */
    private FrameRect zoomReferenceFrameRect = null; //set only while Zooming
    private FrameRect frameRect = new FrameRect(4f/3f);
    /**
     * Its transformFilter picks the axis mapping used by calculateMoveVector.
     */
    private TransformationOptions transformOptions = new TransformationOptions();
    /**
     * Only TransformMessages from this source update the rotation; it falls back to IPAD when
     * tracking is switched off.
     */
    private TransformMessage.Source rotationSource = TransformMessage.Source.IPAD;
    private SatelliteClientConfiguration satConfig;

    /**
     * True only when the client version contains the marker checked in the constructor.
     */
    private boolean shouldReceiveProjectedStrokes = false;


    /**
     * Id of the stroke opened by the last BEGIN part and not yet finished; null when no stroke is
     * open.
     */
    private UUID currentsid;

    /**
     * Stores the device identity and configuration; version must be non-null, since contains is
     * called on it.
     */
    public IpadSatellite(String deviceId, SatelliteCenter center, SatelliteClientConfiguration satConfig, String version){

        this.version = version;

        // Clients whose version string contains this exact marker are flagged to receive projected
        // strokes; any other version leaves the flag false.
        if(version.contains("pre A l b e r t i 0 . 3 . 13")){
            shouldReceiveProjectedStrokes = true;
        }

        this.deviceId = deviceId;
        this.center = center;
        this.satConfig = satConfig;

    }

    /**
     * Chooses which TransformMessage source drives the rotation; messages from other sources are
     * then dropped by processMessage(TransformMessage).
     */
    @Override
    public void setRotationSource(TransformMessage.Source rotationSource){
        this.rotationSource = rotationSource;
    }

    /**
     * Generic messages are only logged and change no state.
     */
    @Override
    public void processMessage(SatelliteSession satelliteSession,
            AbstractHisMessage message) {
        logger.info(message.toString());
    }

    @Override
    public boolean shouldReceiveProjectedStrokes() {
        return shouldReceiveProjectedStrokes;
    }

    /**
     * Besides going ACTIVE and Drawing, it flushes the queue and re-sends frame, color and ink, so
     * a reconnecting client catches up with the server state.
     */
    @Override
    /**
     * registers this satellite on the session and sets the satellite in Drawing Mode
     */
    public void onSessionOpened(SatelliteSession session) {

        // The session must be assigned before the queue is flushed: otherwise sendMessage would
        // append to messageQueue while it is being iterated under the same lock.
        this.session = session;
        this.session.setSessionHandlingSatelliteInstanceOnServer(this);

        //send all queued messages
        synchronized(messageQueue){
            for(AbstractHisMessage m: messageQueue){
                logger.info("sending message delayed from messagequeue: \n" + m.toString());
                sendMessage(m);
            }
            messageQueue.clear();
        }
        //adjust screen geometry on client
        setFrame(getFrame());
        // Passing the current values back in does not change them; setFrame and
        // setRegularFrameColor send their value to the client even when unchanged, which is what
        // pushes frame geometry and color here.
        setRegularFrameColor(getRegularFrameColor());

        // Fires Change.STATE only when coming from another state, such as PAUSED.
        this.setSatelliteState(SatelliteState.ACTIVE);

        // setCurrentMode always sends CommandChangeMode, so the client is told Drawing even when
        // the server already had that mode.
        this.setCurrentMode(SatelliteMode.Drawing);

        //send current ink to the client
        if(sketcher!=null){
            // Only when an adapter is set is its current ink converted and sent, so the client's
            // pen matches the server's.
            StrokeInk strokeInk = StrokeConverter.InkToStrokeInk(sketcher.getInk());
            StrokeInkMessage inkMsg = StrokeInkMessage.fromStrokeInk(strokeInk);
            sendMessage(inkMsg);
        }

        //we begin observing this satellite:
        for(SatelliteObserver o: observer){
            // Observers are told to begin observing only after the client has received its state.
            o.onBeginObserving(this);
        }
    }

    /**
     * Only the session currently held is closed; a stale session from an earlier connection is
     * ignored, so a late close cannot pause a satellite that has reconnected.
     */
    @Override
    public void onSessionClosed(SatelliteSession session) {
        if(session==this.session){
            setSatelliteState(SatelliteState.PAUSED);
            this.session = null;
        }
    }

    /**
     * Fires Change.STATE only on a real transition; setting the same state again is silent.
     */
    private void setSatelliteState(SatelliteState newState) {
        if(!state.equals(newState)){

            this.state = newState;
            fireChange(Change.STATE);

        }
    }

    /**
     * Messages from sources other than rotationSource are dropped, so with another source selected
     * the tablet's own values do not change the rotation.
     */
    @Override
    public void processMessage(TransformMessage message) {

        if(message.getSource().equals(rotationSource)){

            //raw, uncorrected quaternion
            Rotations.setValue(Rotations.RotationIdentifier.iPadRaw, message.getQuaternion());

            //corrected quaternion
            Quaternion q = message.getCorrectedQuaternion();

            // Both raw and corrected rotations are published to Rotations; only the corrected one
            // becomes this satellite's rotation.
            Rotations.setValue(Rotations.RotationIdentifier.iPad, q);

            //rotate iPad
            setRotation(q);

        }
    }

    /**
     * Compares and writes under the transformation lock but fires outside it, so observers
     * reacting to the change do not run while the lock is held; an equal rotation fires nothing.
     */
    private void setRotation(Quaternion rotation) {
        boolean changed = false;
        synchronized(transformation){
            if(!transformation.getRotation().equals(rotation)){

                transformation.changeRotationTo(rotation);
                changed = true;

            }
        }
        if(changed){
            fireChange(Change.TRANSFORMATION);
        }
    }

    /**
     * Builds strokes part by part: BEGIN opens a stroke under the message's UUID, ADD and END feed
     * further points, and END also finishes it. Without a sketcher the message is logged and
     * dropped.
     */
    @Override
    public void processMessage(Stroke2DTransmissionPartMessage message) {

        if(sketcher==null){
            logger.severe("no sketcher in " + this + " can handle " + message.toString());
            return;
        }

        UUID sid = message.getStrokeId().getUUID();
        switch(message.getType()){
        case BEGIN:

            //new Stroke:
            if(!sid.equals(currentsid)){
                //end current Stroke:
                if(currentsid!=null){
                    // A BEGIN with a new id while another stroke is still open finishes the old
                    // stroke first, so at most one stroke from this client stays open.
                    sketcher.finish(currentsid);
                    currentsid = null;
                }
            }

            currentsid = sid;

            // Ink carried in BEGIN replaces the sketcher's ink before the stroke is created, so
            // the new stroke uses it; a BEGIN without ink keeps the previous ink.
            if(message.getInk()!=null){
                //set Ink from Stroke:
                sketcher.setInk(StrokeConverter.StrokeInkToInk(message.getInk()));
            }

            //create new stroke from the UUID in the message:
            sketcher.create(sid);

            //add StrokePoints, etc.:
            Vector2f[] points = message.getPoints();
            // points and pressures are read as parallel arrays: pressures needs at least as many
            // entries as points, or the loop throws ArrayIndexOutOfBoundsException.
            short[] pressures = message.getPressures();
            for(int i=0; i<points.length; i++){
                //TODO iPad add orientation: quaternion
                StrokePoint p = new StrokePoint(convertAxes(points[i]), new StylusPressure(pressures[i]));
                sketcher.feed(sid, p);
            }
            break;

        case ADD:
        case END:
            //add StrokePoints, etc.:
            Vector2f[] points2 = message.getPoints();
            short[] pressures2 = message.getPressures();
            for(int i=0; i<points2.length; i++){
                //TODO iPad add orientation: quaternion
                StrokePoint p = new StrokePoint(convertAxes(points2[i]), new StylusPressure(pressures2[i]));
                sketcher.feed(sid, p);
            }
            // END carries the stroke's last point and then finishes it by the message's id.
            if(message.getType() == Stroke2DTransmissionPartMessage.SubType.END){
                sketcher.finish(sid);
                // currentsid is cleared only when the finished stroke is the open one, so an END
                // for an older id leaves the current stroke open.
                if(sid.equals(currentsid)){
                    currentsid = null;
                }
            }
            break;

        // COMPLETE parts are refused with a log entry and nothing is fed to the sketcher.
        case COMPLETE:
            logger.severe("no support for COMPLETE strokes in " + this);
            break;
        }

    }

    /**
     * Moves the sketcher's cursor to the last point of the batch, skipping earlier points; the
     * cursor is shown for BEGIN and ADD and hidden for any other part type, such as END. An empty
     * batch changes nothing.
     */
    @Override
    public void processMessage(Pointing2DTransmissionPartMessage message) {

        if(sketcher==null){
            logger.severe("no sketcher in " + this + " can handle " + message.toString());
            return;
        }

        Vector2f[] points = message.getPoints();
        if(points.length>0){
            Vector2f lastpoint = points[points.length-1];
            boolean showCursor;
            switch(message.getType()){
            case ADD:
                showCursor = true;
                break;
            case BEGIN:
                showCursor = true;
                break;
            default:
                showCursor = false;
            }

            //move cursor:
            sketcher.setCursorTo(convertAxes(lastpoint), showCursor);
        }

    }

    /**
     * Maps client axes to server axes by (x, y) to (y, -x), a quarter turn; for example (3, 4)
     * becomes (4, -3). Used for both stroke points and the cursor.
     */
    private Vector2f convertAxes(Vector2f v){
        return new Vector2f(v.y, -v.x);
    }


    /**
     * Set by each Move2DMessage in Navigation mode and cleared by a pinch INTERACTION_BEGIN or by
     * leaving Navigation.
     */
    private boolean navigationStridesBegan = false;

    private void beginNavigationStride() {
        if(!navigationStridesBegan){
            navigationStridesBegan  = true;
        }
    }

    private void endNavigationStride() {
        if(navigationStridesBegan){
            navigationStridesBegan = false;
        }
    }

    /**
     * Continues a navigation gesture after the input ends: on its own thread it sends a shrinking
     * move along the recent average direction to all observers every 35 ms, until the step becomes
     * negligible or stop is called.
     */
    private class InertiaNavigator implements Runnable{

        private boolean stopWasCalled = false;
        private boolean finished = false;
        private Thread t;

        private float totalWayLength;
        private Vector3f averageDirection;
        private float averageWayLength;
        private float velocity;
        private float   inputduration;
        private float initialvelocity;

        /**
         * Loops until finished or stopped; an interrupt during the sleep, as sent by stop, ends
         * the loop at once rather than after another step.
         */
        @Override
        public void run() {
            //loop:
            while(!stopWasCalled && !finished){
                //navigate:
                Vector3f inertiamove = calculateInertiaMoveAndReduceVelocity();
                for(SatelliteObserver o: observer){
                    o.onNavigationRequest(IpadSatellite.this, inertiamove);
                }
                try {Thread.sleep(35);} catch (InterruptedException e) {stopWasCalled = true;}
            }
        }

        /**
         * Velocity is way per millisecond, so a 35 ms tick covers velocity times 35, computed
         * before the reduction. Each tick removes a thirtieth of the initial velocity, so the 31st
         * step is at or near zero. Example: way 10 over 500 ms gives 0.02 per ms, first step 0.7,
         * then about 0.677, and so on down to zero.
         */
        private Vector3f calculateInertiaMoveAndReduceVelocity(){

            //get inertia navigation vector:
            float s = velocity * 35;//35 ms per loop

            //reduce velocity:
            velocity = velocity - initialvelocity/30f;

            //return calculated inertiamove vector:
            Vector3f inertiaMove = averageDirection
                    .normalize()
                    .mult(s);
            // A squared length below 0.00001 ends the loop; that last tiny move is still sent
            // once, because run checks finished only after notifying.
            if(inertiaMove.lengthSquared()<0.00001){
                finished = true;
            }
            return inertiaMove;
        }

        private int runloops =0;

        /**
         * The last argument is the gesture duration that Navigator.inputEnded passes in
         * milliseconds. The thread starts only when shouldRun accepts the gesture; otherwise the
         * instance stays inert and stop only sets the flag.
         */
        public InertiaNavigator(float totalWayLength, Vector3f averageDirection, float averageWayLength, float seconds) {
            super();
            this.totalWayLength = totalWayLength;
            this.averageDirection = averageDirection ;
            this.averageWayLength = averageWayLength;
            this.inputduration = seconds;

            // A duration of about zero yields velocity 0 instead of a division by zero, and
            // shouldRun then rejects the gesture.
            this.initialvelocity = (this.inputduration>0.00001f) ? (this.totalWayLength / this.inputduration) : 0f;
            System.out.println("initialvelocity: "+ this.initialvelocity);
            this.velocity = this.initialvelocity;
            if(shouldRun()){
                t = new Thread(this);
                t.start();
            }
        }

        /**
         * Rejects zero direction, near-zero velocity, total way below 1, and short gestures: since
         * averageWayLength is totalWayLength divided by the move count, the ratio test needs more
         * than 7 moves, so 8 moves pass and 7 do not.
         */
        private boolean shouldRun(){

            if(this.averageDirection.equals(Vector3f.ZERO)){
                return false;
            }
            if(this.initialvelocity<0.00001){
                return false;
            }
            if(this.totalWayLength<1){
                return false;
            }
            if(this.averageWayLength==0){
                return false;
            }else if(this.totalWayLength/this.averageWayLength<=7){
                return false;
            }
            return true;
        }

        /**
         * Sets the stop flag and interrupts the thread, if one was started, so the loop ends
         * without waiting out its 35 ms pause.
         */
        public void stop(){
            stopWasCalled = true;
            if(t!=null){
                t.interrupt();
            }
        }
    }

    /**
     * Collects the moves of one navigation gesture, forwards each one at once, and on inputEnded
     * hands their statistics to a new InertiaNavigator.
     */
    private class Navigator {

        /**
         * Moves in arrival order; the averages below read from this list.
         */
        List<Vector3f> moves = new ArrayList<Vector3f>();

        InertiaNavigator inertia;
        /**
         * Gesture start time from System.currentTimeMillis, used to compute the input duration.
         */
        private long startMilliseconds;

        public Navigator(long time) {
            this.startMilliseconds = time;
        }

        /**
         * Ends any running inertia and drops the collected moves, so a new gesture does not
         * inherit them.
         */
        public void stop() {
            if(inertia!=null){
                inertia.stop();
            }
            moves.clear();
        }

        /**
         * Averages all moves when there are fewer than 7, otherwise only the newest 7, so the
         * inertia follows the end of the gesture. Example: with 10 moves the loop sums indices 9
         * down to 3. An empty list gives ZERO, which shouldRun rejects.
         */
        private Vector3f calcAverageDirection(){

            if(moves.isEmpty()) return Vector3f.ZERO;
            Vector3f sum = new Vector3f();
            int numberOfMovesForAverage = 7;
            if(moves.size()<numberOfMovesForAverage){
                for(Vector3f v: moves){
                    sum.addLocal(v);
                }
                return sum.divide(moves.size());
            } else {
                for(int i=moves.size()-1; i>moves.size()-numberOfMovesForAverage-1; i--){
                    Vector3f v = moves.get(i);
                    sum.addLocal(v);
                }
                return sum.divide(numberOfMovesForAverage);
            }
        }

        /**
         * Mean length of one move; 0 for no moves, which shouldRun checks before dividing by it.
         */
        private float calcAverageWayLength() {
            return moves.isEmpty() ? 0 : calcTotalWayLength()/moves.size();
        }

        private float calcTotalWayLength() {
            if(moves.isEmpty()) return 0;
            float sum = 0;
            for(Vector3f v: moves){
                sum+=v.length();
            }
            return sum;
        }

        /**
         * Starts inertia only when GlobalSettings.InertiaNavigationEnabled is set; the duration is
         * the milliseconds since this Navigator was created at BEGIN.
         */
        public void inputEnded() {
            if(GlobalSettings.InertiaNavigationEnabled){
                float difftime = System.currentTimeMillis()-startMilliseconds;
                inertia = new InertiaNavigator(calcTotalWayLength(), calcAverageDirection(), calcAverageWayLength(), difftime);
            }
        }

        /**
         * Records the move for the later inertia and forwards it to every observer immediately.
         */
        public void move(Vector3f move) {

            moves.add(move);

            //INFO move is relative to iPad movement!
            for(SatelliteObserver o: IpadSatellite.this.observer){
                o.onNavigationRequest(IpadSatellite.this, move);
            }
        }
    }

    /**
     * Replaced on each BEGIN after stopping the old one; null until the first BEGIN, so MOVE and
     * END before that are ignored.
     */
    private Navigator navigator; //one single Navigator for a continous session

    /**
     * Turns horizontal drags into a heading: each drag adds to moveVector, and the heading becomes
     * the start angle plus 50 degrees per unit of accumulated x, wrapped into 0 to 360.
     */
    public class IpadCalibrator {

        Vector2f moveVector = new Vector2f();
        private NamedAngle northHeading;
        private float initialHeading = 0;
        float factor = 50f;

        /**
         * Hands itself to every observer through connectNewIpadCalibrator; connect must be called
         * with the heading angle before move, since move writes to northHeading.
         */
        public IpadCalibrator() {
            for(SatelliteObserver o: IpadSatellite.this.observer){
                o.connectNewIpadCalibrator(this);
            }
        }

        /**
         * Example: start heading 90 and accumulated x 6 give 90 + 300 = 390, which
         * betweenZeroAnd360 turns into 30. Only the x component affects the heading.
         */
        public void move(Vector2f vector) {
            moveVector.addLocal(vector);

            float degrees = initialHeading+moveVector.x *factor;
            degrees = betweenZeroAnd360(degrees);
            northHeading.setAngleInDegrees(degrees);
        }

        /**
         * Wraps by a single 360 step, so input between -360 and 720 lands in 0 to 360; both 0 and
         * 360 are kept as they are.
         */
        private float betweenZeroAnd360(float f ) {
            if(f>360) return f-360;
            if(f< 0 ) return 360 + f;
            return f;
        }

        /**
         * Remembers the angle to edit and takes its current value as the base, so drags are
         * relative to the heading at connect time.
         */
        public void connect(NamedAngle namedAngle) {
            this.northHeading = namedAngle;
            this.initialHeading = namedAngle.getAngleInDegrees();
        }

    }

    private IpadCalibrator calib;

    /**
     * Reads a drag by mode: in IpadCalibration it drives the calibrator, in Navigation it becomes
     * a walk through the Navigator, in the three transformation modes each MOVE translates this
     * satellite, and in Drawing it is ignored.
     */
    @Override
    public void processMessage(Move2DMessage message) {

        switch(currentMode){

        case IpadCalibration:
            switch(message.getState()){
                // Each BEGIN creates a fresh calibrator; MOVE before any BEGIN is ignored.
                case BEGIN: calib = new IpadCalibrator(); break;
                case END: break;
                case MOVE:
                    if(calib!=null) calib.move(message.getVector());
                    break;
            }
        break;

        case Navigation: {

            //get rotation from Transform-Instance:
            Quaternion currentTabletRotation;
            synchronized(transformation){
                // The rotation is cloned under the lock, so the vector math below works on a
                // snapshot that concurrent TransformMessages cannot change.
                currentTabletRotation = transformation.getRotation().clone();
            }
            boolean invert = false;
            // The walk vector is computed for every state but used only on MOVE.
            Vector3f move = calculateWalkVector(message, currentTabletRotation, invert);
            switch(message.getState()){
                case BEGIN:
                    if(navigator!=null){
                        //is already started
                        navigator.stop();
                    }
                    // A BEGIN while a gesture or its inertia is still running stops it first, so
                    // the old inertia is told to stop before the new gesture starts.
                    navigator = new Navigator(System.currentTimeMillis());
                    break;
                case END:
                    if(navigator!=null){
                        navigator.inputEnded();
                    }
                    break;
                case MOVE:
                    if(navigator!=null){
                        navigator.move(move);
                    }
                    break;
                default:
                    break;
            }

            // The stride flag is set on every message in this mode, BEGIN, MOVE and END alike.
            beginNavigationStride(); //the stride is ended in processMessage(PinchPointsMessage)

            break;
        }

        case DrawingAreaTransformation:
        case DrawingAreaTransformationWhileSelection:
        case SelectionTransformation:

       // Only MOVE translates; BEGIN and END are ignored in these modes.
       if(message.getState().equals(Move2DMessage.State.MOVE)){

                //get rotation from Transform-Instance:
                Quaternion currentTabletRotation;
                    synchronized(transformation){
                        currentTabletRotation = transformation.getRotation().clone();
                    }
                boolean invert = false;
                Vector3f move = calculateMoveVector(message, currentTabletRotation, invert);
                // move adds to the shared transformation and fires TRANSFORMATION when the vector
                // is non-zero.
                move(move);
            }
        break;


        case Drawing:

            break;


        }

    }

    /**
     * Turns a drag into a local-space translation: scale by 7 over the frame diagonal, map axes by
     * transformFilter, rotate by the corrected tablet rotation, then by the inverse local-space
     * rotation. Example: drag (10, 0) on a diagonal of 5 gives offset (14, 0); under RXYZ_TGXYZ
     * that is (0, -14, 0) before rotation.
     */
    private Vector3f calculateMoveVector(Move2DMessage message, Quaternion tabletRotation, boolean invertWalking) {

        Vector3f result = new Vector3f();

        if(null != tabletRotation){

            float moveMultiplicator = 7;
            float daDiagonal = frameRect.getDiagonalLength();

            //normalize the vector values according to the frame diagonal
            Vector2f offset = message.getVector().mult(moveMultiplicator).divideLocal(daDiagonal);

            //transform the message vector to match the 3D-world-coord-system:
            //in staying with the user-perspective front is z and right is x and up is y (for 2D-Client-Data x-Up, y-right, z-out).
            Vector3f offset3D;

            // RXYZ_TGXYZ and TXY map the same way, onto the x-y plane; TZ uses only the vertical
            // drag as depth; any other filter yields no movement.
            switch(transformOptions.transformFilter){
                case RXYZ_TGXYZ:{
                    offset3D = new Vector3f(-1 * offset.y,  -1 * offset.x, 0);
                    break;
                }case TXY:{
                    offset3D = new Vector3f(-1*offset.y,  -1*offset.x, 0);
                    break;
                }case TZ:{
                    offset3D = new Vector3f(0,  0, offset.y);
                    break;
                }default:{
                    offset3D = Vector3f.ZERO;
                }
            }

            // Without a SatelliteDrawingAreaAdapter among the observers the identity is used; with
            // several, the one met last in the HashSet's iteration order decides.
            Quaternion correctedTabletRotation = Quaternion.IDENTITY;

            for(SatelliteObserver o: observer){
                if(o instanceof SatelliteDrawingAreaAdapter){
                    SatelliteDrawingAreaAdapter daadapter = (SatelliteDrawingAreaAdapter)o;
                    correctedTabletRotation = daadapter.satelliteRotationCorrection(tabletRotation);
                }
            }
            Vector3f rotatedOffset3D = correctedTabletRotation.mult(offset3D);

            //rotate the offset into the local space:
            {
                // Rotating by the inverse of the local-space rotation expresses the world-aligned
                // offset in the local space's own axes.
                Transformation spacetrf = center.getLocalSpaceTransformation();

                //inverse of the local space rotation
                final Quaternion invertedLocalspaceParentRotation = spacetrf.getRotation().inverse().clone();

                final Vector3f invertedLocalSpacerotatedOffset3D = invertedLocalspaceParentRotation.mult(rotatedOffset3D);

                result = invertedLocalSpacerotatedOffset3D;
            }

            if(invertWalking) result.multLocal(-1);

        }

        return result;
    }

    /**
     * Like calculateMoveVector but for navigation: the same 7-over-diagonal scaling, axes swapped
     * to (y, x, 0) without sign change, and rotated by the raw tablet rotation only, with no
     * observer correction and no local-space step. Example: drag (10, 0) on a diagonal of 5 gives
     * (0, 14, 0) before rotation.
     */
    private Vector3f calculateWalkVector(Move2DMessage message, Quaternion tabletRotation, boolean invertWalking) {

        // default
        Vector3f result = new Vector3f();

        if(null != tabletRotation){

            float moveMultiplicator = 7f;

            //normalize the vector values according to the frame diagonal
            float daDiagonal = frameRect.getDiagonalLength();
            Vector2f offset = message.getVector().mult(moveMultiplicator).divideLocal(daDiagonal);

            Vector3f offset3D;

            offset3D = new Vector3f(1*offset.y, 1*offset.x,  0);

            Vector3f rotatedOffset3D = tabletRotation.mult(offset3D);

            if(invertWalking) rotatedOffset3D.multLocal(-1);

            result = rotatedOffset3D;
        }

        return result;

    }

    /**
     * Float value of Euler's number, used as the logarithm base for the hydra-based move scale.
     */
    private final float fastE = 2.7182817f;//(float)Math.E
    /**
     * Receives strokes, ink and cursor positions; while null those messages are logged and
     * dropped.
     */
    private StrokeCreationAdapter sketcher;
    /**
     * Messages sent while no session is open, kept in send order; guarded by its own monitor and
     * emptied by onSessionOpened.
     */
    private List<AbstractHisMessage> messageQueue = new ArrayList<AbstractHisMessage>();
    private boolean trackingEnabled;
    private String trackingId;

    /**
     * Only TYPE_RELATIVE_HYDRA_BASED moves are handled; other types leave the satellite unchanged.
     */
    @Override
    public void processMessage(Move3DMessage message) {
        Vector3f messageVector = message.getVector();
        switch(message.getType()){
            case TYPE_RELATIVE_HYDRA_BASED: {
                float base = fastE;
                float flattenfactor = 0.004f;
                // Scale is 0.004 times ln(diagonal + 1), so larger frames move further per unit;
                // e.g. diagonal 5 gives 0.004 * ln 6, about 0.0072, and diagonal 99 gives 0.004 *
                // ln 100, about 0.018.
                float value = frameRect.getDiagonalLength();
                //scale logarithmically with the frame diagonal
                float moveScale_hydra = flattenfactor * FastMath.log(value + 1, base);

                Vector3f move = messageVector.mult(moveScale_hydra);
                move(move);
                break;
            }
        }

    }

    /**
     * Adds the amount to the transformation under its lock; a zero vector fires no event.
     */
    private void move(Vector3f moveAmount) {

        synchronized(transformation){


            transformation.addLocal(moveAmount);
        }


        if(!moveAmount.equals(Vector3f.ZERO)){
            fireChange(Change.TRANSFORMATION);
        }
    }

    /**
     * Replaces the sketcher's ink with the one sent by the client, converted from message form.
     */
    @Override
    public void processMessage(StrokeInkMessage message) {
        if(sketcher==null){
            logger.severe("no sketcher in " + this + " can handle " + message.toString());
            return;
        }
        StrokeInk strokeInk = StrokeInkMessage.toStrokeInk(message);
        sketcher.setInk(StrokeConverter.StrokeInkToInk(strokeInk));
    }

    /**
     * Zooming scales the frame relative to the frame given at ZOOM_BEGIN: each value multiplies
     * that stored reference, e.g. reference times 1.5 at one change and times 0.8 at the next, not
     * the previous result. In Editing mode the gesture also brackets a selection scale.
     */
    @Override
    public void processMessage(ZoomMessage message) {
        logger.info(message.toString());

        switch(message.getSt()){

        case ZOOM_BEGIN:{


            if(getCurrentMode().equals(SatelliteMode.Editing)){
                beginSelectionScale();
            }

            // The reference must be set before scaling, otherwise the helper below finds null and
            // does nothing.
            zoomReferenceFrameRect = message.getFrameRect();
            scaleReferenceFrameRectWithZoomFactorAndSet(message.getZoomValue());

            for(SatelliteObserver o: observer){
                o.onSatelliteActionNotification(Action.ZoomBegin);
            }

            break;
        }
        case ZOOM_CHANGE:{

            // A ZOOM_CHANGE without a preceding ZOOM_BEGIN has no reference and is ignored.
            scaleReferenceFrameRectWithZoomFactorAndSet(message.getZoomValue());
            break;
        }
        case ZOOM_END:{

            // The reference is dropped only if it existed, ending the zoom; later changes are
            // ignored until the next ZOOM_BEGIN.
            if(scaleReferenceFrameRectWithZoomFactorAndSet(message.getZoomValue())){
                zoomReferenceFrameRect = null;
            }


            if(getCurrentMode().equals(SatelliteMode.Editing)){
                endSelectionScale();
            }

            // Observers hear ZoomEnd after the final frame has been set.
            for(SatelliteObserver o: observer){
                o.onSatelliteActionNotification(Action.ZoomEnd);
            }
            break;
        }
        }

    }

    /**
     * scales the zoom reference frame by the zoom value and sets it as frame
     * @return true, if zoomReference was set, else false
     */
    private boolean scaleReferenceFrameRectWithZoomFactorAndSet(float zoomvalue) {
        if(null!= zoomReferenceFrameRect){
            //scale these values by zoomfactor:
            FrameRect zoomedFrameRect = zoomReferenceFrameRect.mult(zoomvalue);
            // setFrame sends the new frame to the client and fires FRAME if it differs from the
            // current one.
            setFrame(zoomedFrameRect);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public FrameRect getFrame() {
        return frameRect;
    }

    /**
     * The frame is sent to the client on every call, changed or not, while FRAME fires only when
     * the new rectangle differs by equals; onSessionOpened relies on this always-send to push the
     * current geometry.
     */
    @Override
    public void setFrame(FrameRect r){ //geometric satellite size

        boolean changed = false;
        if(!this.frameRect.equals(r)){
            changed = true;
        }

        if(changed){
            frameRect = r;
        }

        logger.info(this.frameRect.toString());

        sendMessage(new FrameRectDefinitionMessage(this.frameRect));

        if(changed){
            fireChange(Change.FRAME);
        }

    }

    /**
     * Frame definitions from the client are only logged and do not change frameRect.
     */
    @Override
    public void processMessage(FrameRectDefinitionMessage message) {
        logger.info(message.toString());
    }

    /**
     * A pinch becomes an orbit request to every observer; at INTERACTION_BEGIN it first clears the
     * navigation stride flag.
     */
    @Override
    public void processMessage(PinchPointsMessage message) {
        logger.info(message.toString());

        switch(message.getPhase()){
        case INTERACTION_BEGIN:
            endNavigationStride();
            break;
        }

        OrbitMessage orbitMsg = new OrbitMessage(message);
        for(SatelliteObserver o: observer){
            o.onOrbitingRequest(this, orbitMsg);
        }

    }

    /**
     * Sends at once while a session exists; otherwise keeps the message for onSessionOpened, so
     * messages sent before connecting are delivered later.
     */
    @Override
    public void sendMessage(AbstractHisMessage message) {
        if(session!=null){
            session.sendMessage(message);
        } else {
            synchronized(messageQueue){
                messageQueue.add(message);
            }

        }
    }

    @Override
    public String getSatelliteId() {
        return deviceId;
    }

    /**
     * Renames only on a real change, storing the name in satConfig before firing NAME; an equal
     * name does nothing.
     */
    @Override
    public void setName(String satelliteName) {

        if(!name.equals(satelliteName)){
            this.name = satelliteName;

            satConfig.setSatelliteName(satelliteName);
            fireChange(Change.NAME);
        }

    }

    /**
     * Shorthand for a change with no old value.
     */
    private void fireChange(Change what) {
       fireChange(what, null);
    }

    /**
     * Notifies each observer; within this class only setCurrentMode passes an old value, the
     * previous mode.
     */
    private void fireChange(Change what, Object oldValue) {
        for(SatelliteObserver o: observer){
            o.onSomethingHasChanged(this, what, oldValue);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Wraps a CommandSetFrameColor in a CommandMessage; it goes through sendMessage, so it is
     * queued while no session is open.
     */
    private void sendFrameColor(ColorRGBA c) {
        Command cmd = new CommandSetFrameColor(c);
        CommandMessage msg = new CommandMessage(cmd);
        sendMessage(msg);
    }

    /**
     * Shows a color without changing the regular one; null switches back to the regular color.
     */
    @Override
    public void setTemporaryFrameColor(ColorRGBA c) {

        if(c==null){
            //set satellite to regular color
            sendFrameColor(getRegularFrameColor());
        } else {
            sendFrameColor(c);
        }

    }

    /**
     * Dispatches a client command by name. Nothing is done without a session or with a null
     * command name, and unknown names are logged.
     */
    @Override
    public void processMessage(CommandMessage message) {

        logger.info(message.toString());

        Command cmd = message.getCommand();
        // Commands arriving after the session was dropped, for example after a disconnect command,
        // are refused here.
        if(getSession() == null){
            logger.log(Level.SEVERE, "Satellite has no Session");
            return;
        }

        if(null == cmd.getCommandName()){
            logger.log(Level.SEVERE, "Command is EMPTY");
            return;
        }

        // The null check above is required, because switching on a null value throws
        // NullPointerException.
        switch(cmd.getCommandName()){
            case drawAreaTransformOptions:{
                DrawAreaTransformOptionsCommand daTrfOptionsCommand = (DrawAreaTransformOptionsCommand)cmd;
                logger.info(daTrfOptionsCommand.getOptions().toString());
                setTransformOptions(daTrfOptionsCommand.getOptions());
                break;
            }
            case changeModeRequest:{
                CommandChangeModeRequest changeModeRequest = (CommandChangeModeRequest)cmd;
                // Mode requests are applied directly, except Default, which is ignored, and
                // Drawing, which is left to the observers.
                switch(changeModeRequest.getMode()){

                    case Default:
                        break;
                    case IpadCalibration:
                        setCurrentMode(changeModeRequest.getMode());
                        break;
                    case Navigation:
                        setCurrentMode(changeModeRequest.getMode());
                        break;
                    case DrawingAreaTransformation:
                        setCurrentMode(changeModeRequest.getMode());
                        break;
                    case SelectionTransformation:
                        setCurrentMode(changeModeRequest.getMode());
                        break;
                    case Editing:
                        setCurrentMode(changeModeRequest.getMode());
                        break;
                    case Drawing:
                        //the drawing mode is not set here, the observers handle the request
                        for(SatelliteObserver o: observer){
                            o.onDrawingModeRequest(this);
                        }
                        break;
                    default:
                    	break;

                }

                break;
            }//end: case CommandChangeModeRequest

            // String commands carry either a prefix plus argument or a fixed keyword; the first
            // match wins and unmatched strings are ignored.
            case simpleString:{

                //Test if TiltCmd:
                SimpleStringCommand stringCmd = (SimpleStringCommand)cmd;
                if(stringCmd.getCommandString().startsWith("tiltAngleInDegrees:")){
                    // Example: tiltAngleInDegrees:22.5 gives 22.5; a malformed number makes
                    // Float.parseFloat throw NumberFormatException, which leaves this method.
                    float angleDeg = Float.parseFloat(stringCmd.getCommandString().substring("tiltAngleInDegrees:".length()));
                    setTiltAngle(angleDeg);

                    break;

                }else if(stringCmd.getCommandString().startsWith("tilt:")){

                    // Boolean.parseBoolean returns true only for true in any letter case, so
                    // tilt:yes ends tilting.
                    boolean enabled = Boolean.parseBoolean(stringCmd.getCommandString().substring("tilt:".length()));
                    setTiltEnabled(enabled);
                    break;

                }else if(stringCmd.getCommandString().startsWith("drawingAreaName=")){
                    // Everything after the equals sign becomes the name, including further equals
                    // signs or spaces; an empty remainder gives an empty name.
                    String newName = stringCmd.getCommandString().substring("drawingAreaName=".length());
                    setName(newName);
                    break;
                }else if(stringCmd.getCommandString().equals("pullDrawAreas")){
                    pullDrawingAreaOfSatelliteInFrontOfHisCamera();
                    break;
                }else if(stringCmd.getCommandString().equals("COPYPASTE")){
                    copyAndPasteSelection();
                    break;
                } else if(stringCmd.getCommandString().equals("UNSELECTALL")){
                    unselectAll();
                    break;
                } else if(stringCmd.getCommandString().equals("DELETESELECTION")){
                    deleteSelection();
                    break;
                }else if(stringCmd.getCommandString().equals("begin SelectionTransformation")){
                    beginSelectionTransformation();
                    break;
                }else if(stringCmd.getCommandString().equals("end SelectionTransformation")){
                    endSelectionTransformation();
                    break;
                }
                break;


            }

            case setFrameColor:{
                CommandSetFrameColor csfc = (CommandSetFrameColor)cmd;
                ColorRGBA colorRGBA = csfc.getColor();
                // The client's color becomes the regular frame color, is stored in satConfig and
                // is echoed back.
                setRegularFrameColor(colorRGBA);
                break;
            }
            case disconnect:{

                // The background clear is sent before the session is dropped, so it still reaches
                // the client; after onSessionClosed it would be queued instead.
                orthoShootClear();

                // Pauses the satellite and drops the session; later messages queue until a new
                // session opens.
                onSessionClosed(getSession());
                break;
            }

            case setSatelliteSelectionMode:{
                SetSatelliteSelectionModeCommand selectionCmd = (SetSatelliteSelectionModeCommand)cmd;

                // The command is stamped with this satellite's id before observers see it, so they
                // can tell which device sent it.
                selectionCmd.setSatelliteId(getSatelliteId());

                for(SatelliteObserver o: observer){
                    o.onSelectionCommandReceived(this, selectionCmd);
                }

                // Enabling selection while Editing switches to
                // DrawingAreaTransformationWhileSelection, and disabling it there returns to
                // Editing; in other modes the mode stays.
                if(selectionCmd.getIsSelectionModeEnabled()){
                    if(getCurrentMode().equals(SatelliteMode.Editing)){
                        setCurrentMode(SatelliteMode.DrawingAreaTransformationWhileSelection);
                    }
                }else{
                    if(getCurrentMode().equals(SatelliteMode.DrawingAreaTransformationWhileSelection)){
                        setCurrentMode(SatelliteMode.Editing);

                    }
                }
                break;
            }


            case undoredo:{
                UndoRedoCommand undoRedoCmd = (UndoRedoCommand)cmd;

                // Steps of -1 mean Undo; every other value is treated as Redo.
                Action action = (undoRedoCmd.getSteps() == -1) ? Action.Undo : Action.Redo;
                for(SatelliteObserver o: observer){
                    o.onSatelliteActionNotification(action);
                }
                break;
            }
            default:
            logger.severe("Unkown Command" + cmd.getCommandName());
        }

    }

    /**
     * The angle travels as the oldValue argument of a TILTANGLE change, sent directly rather than
     * through fireChange.
     */
    private void setTiltAngle(Float angleDeg) {
        for(SatelliteObserver o: observer){
            o.onSomethingHasChanged(this, Change.TILTANGLE, angleDeg);
        }

    }

    /**
     * true maps to TiltBegin, false to TiltEnd.
     */
    private void setTiltEnabled(boolean enabled) {
        for(SatelliteObserver o: observer){
            o.onSatelliteActionNotification(enabled ? Action.TiltBegin : Action.TiltEnd);
        }

    }

    /**
     * Only switching off changes the rotation source, back to IPAD; switching on leaves
     * rotationSource as it was.
     */
    private void setTrackingEnabled(boolean enabled) {

        logger.info("setTrackingEnabled = " + (enabled?"true":"false"));

        trackingEnabled = enabled;
        if(!trackingEnabled){
            //if tracking is switched off - fall back to the iPad as rotation source
            setRotationSource(TransformMessage.Source.IPAD);
        }
    }

    /**
     * Sends a CommandSetBackgroundImage built with its no-argument constructor; the disconnect
     * command uses it before the session is dropped.
     */
    private void orthoShootClear(){
        Command cmd = new CommandSetBackgroundImage();
        CommandMessage msg = new CommandMessage(cmd);
        sendMessage(msg);
    }

    /**
     * Each selection command only notifies observers with a SelectionModification value; this
     * class keeps no selection state of its own.
     */
    private void copyAndPasteSelection() {

        for(SatelliteObserver o: observer){
            o.onSelectionModification(this, SelectionModification.CopyAndPasteSelection);
        }
    }

    private void deleteSelection() {

        for(SatelliteObserver o: observer){
            o.onSelectionModification(this, SelectionModification.DeleteSelection);
        }

    }

    private void unselectAll() {

        for(SatelliteObserver o: observer){
            o.onSelectionModification(this, SelectionModification.UnselectAll);
        }

    }

    private void beginSelectionTransformation() {

        for(SatelliteObserver o: observer){
            o.onSelectionModification(this, SelectionModification.BeginSelectionTransformation);
        }

    }

    private void endSelectionTransformation() {

        for(SatelliteObserver o: observer){
            o.onSelectionModification(this, SelectionModification.EndSelectionTransformation);
        }

    }

    private void beginSelectionScale() {

        for(SatelliteObserver o: observer){
            o.onSelectionModification(this, SelectionModification.BeginSelectionScale);
        }

    }

    private void endSelectionScale() {

        for(SatelliteObserver o: observer){
            o.onSelectionModification(this, SelectionModification.EndSelectionScale);
        }

    }

    /**
     * Called from setCurrentMode when entering DrawingAreaTransformation; the matching end is
     * called when leaving it.
     */
    private void beginDrawingAreaTransformation() {

        for(SatelliteObserver o: observer){
            o.onSatelliteActionNotification(Action.DrawingAreaTransformationBegin);
        }

    }

    private void endDrawingAreaTransformation() {

        for(SatelliteObserver o: observer){
            o.onSatelliteActionNotification(Action.DrawingAreaTransformationEnd);
        }

    }

    /**
     * Asks every observer to pull, passing the fixed string DrawingArea as what is pulled.
     */
    private void pullDrawingAreaOfSatelliteInFrontOfHisCamera() {
        for(SatelliteObserver o: observer){
            o.onPullRequest(this, "DrawingArea");
        }

    }

    @Override
    public TransformationOptions getTransformOptions() {
        return transformOptions;
    }

    /**
     * Null options and options equal to the current ones are ignored; only a real change fires
     * TRANSFORMATIONOPTIONS.
     */
    private void setTransformOptions(TransformationOptions options){
        if(!transformOptions.equals(options)){
            if(options != null){
                this.transformOptions= options;
                fireChange(Change.TRANSFORMATIONOPTIONS);
            }
        }
    }

    /**
     * Returns null while no session is open; processMessage(CommandMessage) checks for that.
     */
    @Override
    public SatelliteSession getSession() throws NullPointerException{
        return session;
    }

    @Override
    public SatelliteState getCurrentState() {
        return state;
    }

    @Override
    public SatelliteMode getCurrentMode() {
        return currentMode;
    }

    private void PositionTracking(boolean enabled){
    }

    private void RotationTracking(boolean on){
    }

    /**
     * Leaving Navigation clears the stride and leaving DrawingAreaTransformation notifies its end
     * before the field changes; entering DrawingAreaTransformation notifies its begin. The client
     * is told the mode on every call, but SATELLITEMODE with the old mode fires only on a change.
     */
    @Override
    public void setCurrentMode(SatelliteMode newMode) {

        boolean changed = false;
        if(!currentMode.equals(newMode)){
            changed = true;
        }

            SatelliteMode oldMode = currentMode;

            if(changed){

                if(SatelliteMode.Navigation.equals(oldMode)){
                        endNavigationStride();
                }
                if(SatelliteMode.DrawingAreaTransformation.equals(oldMode)){
                    endDrawingAreaTransformation();
                }
                this.currentMode = newMode;

            }

            //the mode is always sent to the client
            Command answercmd = new CommandChangeMode(newMode);
            CommandMessage message = new CommandMessage(answercmd);
            sendMessage(message);

            // Repeated requests for the same mode stop here, after the echo, so observers and the
            // tracking calls see only real transitions.
            if(!changed) return;

            fireChange(Change.SATELLITEMODE, oldMode);


            System.out.println("INFO: " + this.getClass().getSimpleName() + "  setCurrentMode( "+newMode +" )");
            switch(newMode){
                case Default:
                    PositionTracking(false);
                    RotationTracking(false);
                    break;
                case Editing:
                    PositionTracking(false);
                    RotationTracking(false);
                    break;
                case DrawingAreaTransformation:
                    PositionTracking(true);
                    RotationTracking(true);
                    // Within this case the test always holds, so entering
                    // DrawingAreaTransformation notifies its begin after SATELLITEMODE has fired.
                    if(SatelliteMode.DrawingAreaTransformation.equals(newMode)){
                            beginDrawingAreaTransformation();
                    }

                    break;
                case Navigation:
                    PositionTracking(false);
                    RotationTracking(true);
                    break;
                case IpadCalibration:
                    PositionTracking(true);
                    RotationTracking(true);
                    break;
                case NotConnectedToDrawingArea:
                    break;
                case SelectionTransformation:
                    PositionTracking(true);
                    RotationTracking(true);
                    break;
                case Unkown:
                    PositionTracking(false);
                    RotationTracking(false);
                    break;
                case Drawing:
                    PositionTracking(false);
                    RotationTracking(false);
                    break;
                default:

                    break;
            }
    }


    /**
     * Clears the client's canvas and both stroke managers together, so the server's stroke lists
     * match the empty canvas.
     */
    private void clearCanvas2DOnSatellite() {
        CommandMessage clearMsg = new CommandMessage(new CommandClearSatellite2dCanvas());
        sendMessage(clearMsg);
        freshlyDrawnStrokesManager.clear();
        projectedStrokesManager.clear();
    }

    /**
     * Strokes drawn on this client, added through manageFreshStroke and cleared with the canvas.
     */
    private SatelliteStroke2DManager freshlyDrawnStrokesManager = new SatelliteStroke2DManager(this);

    /**
     * Second stroke manager, cleared together with the canvas.
     */
    private SatelliteStroke2DManager projectedStrokesManager = new SatelliteStroke2DManager(this);

    /**
     * Position and rotation of this satellite; also the lock for every read and write of them in
     * this class.
     */
    private Transformation transformation = new Transformation();

    /**
     * Mode saved by onDrawingAreaDisconnect and restored by onDrawingAreaConnect.
     */
    private SatelliteMode modeBeforeDisconnect;

    /**
     * Wipes the client canvas, then sends each stroke in full as one COMPLETE part with its ink,
     * in list order.
     */
    @Override
    public void clearSatelliteCanvasAndShowStrokes(List<Stroke2D> strokes) {

        clearCanvas2DOnSatellite();

        for(Stroke2D stroke : strokes){
            Stroke2DTransmissionPartMessage m = new Stroke2DTransmissionPartMessage(stroke.getStrokeId(), stroke.getPointsArray(), SubType.COMPLETE, stroke.ink);
            sendMessage(m);
        }
    }

    @Override
    public void manageFreshStroke(Stroke2D stroke2d) {
        System.out.println(this.getClass().toString() + " manageFreshStroke(Stroke2D stroke2d) - stroke2d.getStrokeId()="+stroke2d.getStrokeId().getUuidString());
        freshlyDrawnStrokesManager.add(stroke2d);
    }

    /**
     * Adding the same observer twice has no effect, since the set holds each once.
     */
    @Override
    public void registerObserver(SatelliteObserver observer) {
        this.observer.add(observer);
    }

    /**
     * Like setFrame: the color is sent on every call, but stored in satConfig and fired as
     * REGULARFRAMECOLOR only on a change.
     */
    @Override
    public void setRegularFrameColor(ColorRGBA color) {

        boolean changed = false;
        if(!regularFrameColor.equals(color)){
            changed = true;
        }

        if(changed){
            regularFrameColor = color;
            satConfig.setRegularFrameColor(regularFrameColor);
        }

        sendFrameColor(regularFrameColor);

        if(changed){
            fireChange(Change.REGULARFRAMECOLOR);
        }
    }

    @Override
    public ColorRGBA getRegularFrameColor() {
        return regularFrameColor;
    }

    /**
     * Sends the two counts to the client as an UndoRedoStepsCommand.
     */
    @Override
    public void sendUndoRedoStepsCommand(int u, int r) {
        Command cmd = new UndoRedoStepsCommand(u, r);
        CommandMessage msg = new CommandMessage(cmd);
        sendMessage(msg);
    }

    /**
     * Returns a clone taken under the lock, so callers get a snapshot they may modify without
     * affecting this satellite.
     */
    @Override
    @Deprecated
    public Quaternion getRotation() {
        //TODO use getTransformation!
        Quaternion q;
        synchronized(transformation){
            q = transformation.getRotation().clone();
        }
        return q;
    }

    @Override
    @Deprecated
    public Vector3f getPosition() {
        Vector3f p;
        synchronized(transformation){
            p = transformation.getPosition().clone();
        }
        return p;
    }

    /**
     * Until this is set, stroke, pointing and ink messages are logged and dropped, and
     * onSessionOpened sends no ink.
     */
    @Override
    public void setStrokeCreationAdapter(StrokeCreationAdapter sketcher) {
        this.sketcher = sketcher;
    }

    /**
     * Returns the shared object itself; callers touching it should synchronize on it as this class
     * does.
     */
    @Override
    public Transformation getTransformation() {
        return transformation;
    }

    /**
     * Restores the mode held before the last disconnect, or Drawing if there was none.
     */
    @Override
    public void onDrawingAreaConnect() {
        setCurrentMode(
                (this.modeBeforeDisconnect != null)
                ? this.modeBeforeDisconnect
                :SatelliteMode.Drawing
        );
    }

    /**
     * Saves the mode first, so the next connect can return to it.
     */
    @Override
    public void onDrawingAreaDisconnect() {
        this.modeBeforeDisconnect = getCurrentMode();
        setCurrentMode(SatelliteMode.NotConnectedToDrawingArea);
    }

    /**
     * Only the flag is passed on, to setTrackingEnabled.
     */
    @Override
    public void setTrackingInfos(Boolean isTrackingEnabled, String trackingIdentifier) {
        setTrackingEnabled(isTrackingEnabled);
    }


}
