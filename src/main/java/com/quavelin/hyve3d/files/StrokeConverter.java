/*
 * Converts strokes in either direction between the session's domain Stroke and the scene's
 * Stroke3D, together with their inks. convertStrokes maps a whole set through convert(Stroke),
 * while the reverse path rebuilds a Stroke point by point with a fresh Transformation. Ink styles
 * map lossily: FACE becomes RectangleStrokeTube and anything else becomes Line, while both tube
 * styles map back to FACE and the rest to LINE, so a TriangleStrokeTube comes back as
 * RectangleStrokeTube after a round trip.
 */
package com.quavelin.hyve3d.files;

import com.quavelin.hyve3d.core.Stroke3D;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;

import java.util.HashSet;
import java.util.Set;

public class StrokeConverter
{
    
    public static Set<Stroke3D> convertStrokes(Set<Stroke> allSessionStrokes)
    {
        Set<Stroke3D> s3ds = new HashSet<Stroke3D>();
        for( Stroke s : allSessionStrokes )
        {
            s3ds.add(convert(s));
        }
        return s3ds;
    }
    
    public static Stroke3D convert(Stroke s)
    {
        // The intermediate Ink is built from the stroke's colour, style and base thickness only,
        // so its pressure factor is whatever that three-argument constructor sets.
        StrokeInk ink = InkToStrokeInk(new Ink(s.getColor(), s.getStyle(), s.getBaseThickness()));
        Stroke3D s3d = new Stroke3D(ink);
        s3d.setStrokeId(new StrokeId(s.getId()));
        s3d.setIsSelectable(s.getIsSelectable());
        for( Stroke3DPoint p : s.getPointsInSceneCoordinates() )
        {
            s3d.addPoint(p);
        }
        return s3d;
    }
    
    public static Stroke convert(Stroke3D s3d)
    {
        Transformation trf = new Transformation();
        Stroke s = new Stroke(s3d.getId(), StrokeInkToInk(s3d.getInk()), trf);
        s.setIsSelectable(s3d.isSelectable());
        // Points are taken by index in their stored order, and each is rewrapped as a StrokePoint
        // with the same position and pressure.
        for( int i = 0; i < s3d.getNumberOfPoints(); i++)
        {
            Stroke3DPoint p = s3d.getStrokePoint(i);
            s.addStrokePoint(convert(p));
        }
        return s;
    }

    private static StrokePoint convert(Stroke3DPoint p)
    {
        StrokePoint sp = new StrokePoint(p.position, p.pressure);
        return sp;
    }
    
    public static StrokeInk InkToStrokeInk(Ink ink)
    {
        StrokeInk si = new StrokeInk();
        switch( ink.getStyle() )
        {
            case FACE:
                si.setStyle(StrokeInk.StrokeStyle.RectangleStrokeTube);
                break;
            default:
                si.setStyle(StrokeInk.StrokeStyle.Line);
                break;
        }
        si.setColor(ink.getColor());
        si.setThickness(ink.getBaseThickness());
        si.setPressureFactor(ink.getPressureFactor());
        return si;
    }
    
    public static Ink StrokeInkToInk(StrokeInk strokeInk)
    {
        Ink.Style s = Ink.Style.LINE;
        
        switch( strokeInk.getStyle() )
        {
            // The default label sits first but still only catches styles not listed below it, and
            // each branch reassigns s.
            default:
                s = Ink.Style.LINE;
                break;
            case RectangleStrokeTube:
            case TriangleStrokeTube:
                s = Ink.Style.FACE;
                break;
        }
        
        return new Ink(strokeInk.getColor(), s, strokeInk.getThickness(), strokeInk.getPressureFactor());
    }
}
