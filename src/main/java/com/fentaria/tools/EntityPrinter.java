/*
 * Generates Java source text that would rebuild a given entity. printEntity writes the entity
 * constructor, then asks printComponent for each component's statements and wraps each non-null
 * result in braces with an addComponent call. printComponent picks one private printer by runtime
 * type. Unhandled types and unsupported cases give null and are left out of the output. Float-like
 * values are written with their toString text plus an f suffix, and the generated code expects a
 * local named entity plus imports for the simple type names it uses.
 */
package com.fentaria.tools;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.ParticleGroupComponent;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.cosmic.ProcessorComponentUpdate;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.physics.PointMassBody;
import com.fentaria.scene.SceneInstanceQuad;
import com.fentaria.scene.particles.ParticleGroup;

import java.util.Map;

/**
 * Holds no state: every method is static and shares nothing, so calls can be made in any order.
 */
public class EntityPrinter 
{

    /**
     * Builds the whole script in one pass; for an entity named Ship the first emitted line is
     * Entity entity = new Entity("Ship"); and all later statements refer to that entity local.
     */
    public static String printEntity(Entity entity)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Entity entity = new Entity(\"");
        sb.append(entity.getName());
        sb.append("\");\n");
        // Blocks are emitted in the order getComponents yields them, so the generated code adds
        // components in that same order.
        for(EntityComponent comp: entity.getComponents()){
            String compPrint = printComponent(comp);
            // A null result means the component cannot be reproduced, so neither its statements
            // nor its addComponent call are written.
            if(compPrint != null){
                // Every printer declares a local called comp (and often sphere, sceneInst or
                // pbody), so the braces keep each block's names from clashing with the next block.
                sb.append("{ // "); sb.append(comp.getClass().getSimpleName()); sb.append("\n");
                sb.append(compPrint);
                sb.append("entity.addComponent("); 
                // The registration key is a base type, not the concrete class: a
                // CollisionComponentSphere is added under CollisionComponent.class. Anything
                // matching none of the four checks is keyed by its own simple class name.
                if(comp instanceof RenderComponent)
                    sb.append("RenderComponent");
                else if(comp instanceof CollisionComponent)
                    sb.append("CollisionComponent");
                else if(comp instanceof PhysicsComponent)
                    sb.append("PhysicsComponent");
                else if(comp instanceof ProcessorComponent)
                    sb.append("ProcessorComponent");
                else
                    sb.append(comp.getClass().getSimpleName());
                // The emitted call passes the comp local declared inside the current block.
                sb.append(".class, comp);\n");
                // No newline follows the closing brace, so the next block's opening brace starts
                // on the same line.
                sb.append("}");
            }
        }
        // The wiring lines come after all addComponent calls so the fields they name are set in
        // the generated entity. The conditions test the live entity's fields, not the generated
        // one's.
        sb.append("\n// Done adding component\n");
        // The collision listener line is written only when both a game component and a collision
        // component exist on the source entity.
        if(entity.gameComponent != null && entity.collisionComponent != null)
                sb.append("entity.collisionComponent.addCollisionListener(entity.gameComponent);\n");
        // The particle render node call is written only if the source entity has a particle
        // component.
        if(entity.particleComponent != null)
            sb.append("entity.particleComponent.addRenderNodeForAllParticleGroups();\n");
        
        return sb.toString();
    }
    
    /**
     * The first matching instanceof wins, so a class that extends several checked types gets the
     * printer checked earliest. PhysicsComponent is tested last. Any other type leaves result
     * null.
     */
    public static String printComponent(EntityComponent comp)
    {
        String result = null;
        if(comp instanceof CollisionComponentSphere)
            result = printCollisionComponentSphere((CollisionComponentSphere)comp);
        else if(comp instanceof RenderComponentSceneGraph)
            result = printRenderComponentSceneGraph((RenderComponentSceneGraph)comp);
        else if(comp instanceof GameComponent)
            result = printGameComponent((GameComponent)comp);
        else if(comp instanceof ParticleGroupComponent)
            result = printParticleGroupComponent((ParticleGroupComponent)comp);
        else if(comp instanceof ProcessorComponentUpdate)
            result = printProcessorComponentUpdate((ProcessorComponentUpdate)comp);
        else if(comp instanceof PhysicsComponent)
            result = printPhysicsComponent((PhysicsComponent)comp);
        
        return result;
    }

    /**
     * Only the reaction's class survives: it is recreated by simple name with a no-argument
     * constructor, then the sphere bounds and three flags are copied as literals.
     */
    private static String printCollisionComponentSphere(CollisionComponentSphere comp) {
        StringBuilder sb = new StringBuilder();
        sb.append("CollisionComponentSphere.CollisionComponentSphereReaction reaction = new ");
        sb.append(comp.getCollisionResponseSphereToSphere().getClass().getSimpleName());
        sb.append("();\n");
        
        sb.append("SphereBounds sphere = new SphereBounds(");
        // Each coordinate is followed by f; a center of 0, 2, 0 with radius 1.5 prints as new
        // SphereBounds(0.0f, 2.0f, 0.0f,1.5f);.
        sb.append(comp.getBoundingSphere().center.x); sb.append("f, ");
        sb.append(comp.getBoundingSphere().center.y); sb.append("f, ");
        sb.append(comp.getBoundingSphere().center.z); sb.append("f,");
        sb.append(comp.getBoundingSphere().radius); sb.append("f);\n");
        
        sb.append("CollisionComponentSphere comp = new CollisionComponentSphere(sphere, reaction);\n");
        
        sb.append("comp.setPickable(");
        sb.append(comp.isPickable()); sb.append(");\n");
        sb.append("comp.setCollidable(");
        sb.append(comp.isCollidable()); sb.append(");\n");
        sb.append("comp.setDebugVisualizationBV(");
        sb.append(comp.isDebugVisualizationBV()); sb.append(");\n");
        return sb.toString();
    }

    /**
     * Only SceneInstanceQuad scene instances are handled; for any other instance the method
     * returns null and printEntity drops the whole component.
     */
    private static String printRenderComponentSceneGraph(RenderComponentSceneGraph comp) {
        StringBuilder sb = new StringBuilder();
        // Declared as the base type so the shared assemble and constructor lines after the if work
        // on one variable.
        sb.append("SceneInstance sceneInst = null;\n");
        if(comp.getSceneInst() instanceof SceneInstanceQuad) 
        {
            SceneInstanceQuad compQuadInst = (SceneInstanceQuad)comp.getSceneInst();
            sb.append("SceneInstanceQuad quadInst = new SceneInstanceQuad(\"");
            sb.append(compQuadInst.getName());
            sb.append("\");\n");
            sb.append("quadInst.setTexturePath(\"");
            // String.valueOf turns a null path into the text null inside the quotes. Backslashes
            // become forward slashes, so tex\ship.png is written as "tex/ship.png" and needs no
            // escaping.
            sb.append(String.valueOf(compQuadInst.getTexturePath()).replace("\\", "/"));
            sb.append("\");\n");
            sb.append("quadInst.setCullOverride(");
            sb.append(compQuadInst.isCullOverride());
            sb.append(");\n");
            // Color is optional; when null no setColor line is written and the new quad keeps
            // whatever color it starts with.
            if(compQuadInst.getColor() != null){
                sb.append("quadInst.setColor(");
                sb.append(compQuadInst.getColor().x); sb.append("f, ");
                sb.append(compQuadInst.getColor().y); sb.append("f, ");
                sb.append(compQuadInst.getColor().z); sb.append("f);\n");
            }
            sb.append("quadInst.setColorAlpha(");
            sb.append(compQuadInst.getColorAlpha());
            sb.append("f);\n");
            sb.append("quadInst.setAppearance_HasAlpha(");
            sb.append(compQuadInst.isAppearance_HasAlpha());
            sb.append(");\n");
            sb.append("quadInst.setAppearance_depthBufferWriteEnable(");
            sb.append(compQuadInst.isAppearance_depthBufferWriteEnable());
            sb.append(");\n");
            sb.append("quadInst.setRenderStop(");
            sb.append(compQuadInst.isRenderStop());
            sb.append(");\n");
            // The assignment sits before the transform lines, which still act on quadInst, the
            // same object sceneInst now points to.
            sb.append("sceneInst = quadInst;\n");
            
            // Position, rotation and scale are each written as x, y and z literals with an f
            // suffix.
            sb.append("quadInst.getPosition().set(");
            sb.append(compQuadInst.getPosition().x); sb.append("f, ");
            sb.append(compQuadInst.getPosition().y); sb.append("f, ");
            sb.append(compQuadInst.getPosition().z); sb.append("f);\n");
            sb.append("quadInst.getRotation().set(");
            sb.append(compQuadInst.getRotation().x); sb.append("f, ");
            sb.append(compQuadInst.getRotation().y); sb.append("f, ");
            sb.append(compQuadInst.getRotation().z); sb.append("f);\n");
            sb.append("quadInst.getScale().set(");
            sb.append(compQuadInst.getScale().x); sb.append("f, ");
            sb.append(compQuadInst.getScale().y); sb.append("f, ");
            sb.append(compQuadInst.getScale().z); sb.append("f);\n");        
            
        }
        else
            return null;

        // assemble is emitted after every property and transform line and before the component is
        // constructed around the instance.
        sb.append("sceneInst.assemble();\n");
        sb.append("RenderComponentSceneGraph comp = new RenderComponentSceneGraph(sceneInst);\n");
        return sb.toString();
    }

    /**
     * Recreates the game object by class and replays its parameter map entry by entry, then
     * refreshes it.
     */
    private static String printGameComponent(GameComponent comp) 
    {
        Map<String, Object> map = comp.getGameObject().getParams().getMap();
        StringBuilder sb = new StringBuilder();
        // The generated constructor receives the entity local from printEntity's output, and the
        // name is written unescaped.
        sb.append("GameComponent comp = new GameComponent(\""); sb.append(comp.getName()); sb.append("\", entity);\n");
        sb.append("comp.setSyncCollisionAndRenderTransformUpdate(");
        sb.append(comp.isSyncCollisionAndRenderTransformUpdate());
        sb.append(");\n");
        sb.append("comp.setGameObject(new ");
        // getName gives the fully qualified class name, so the generated code can instantiate the
        // game object class without importing it.
        sb.append(comp.getGameObject().getClass().getName());
        sb.append("());\n");
        sb.append("KeyValueCapsule kvc = comp.getGameObject().getParams();\n");
        // One put line is written per key, in the map's iteration order.
        for(String key: map.keySet()) {
            sb.append("kvc.getMap().put(\"");
            sb.append(key);
            sb.append("\", ");
            Object value = map.get(key);
            // Backslashes are doubled before quotes are escaped, so the backslashes added for
            // quotes are not doubled again: a"b\c becomes "a\"b\\c". Non-strings use their
            // toString, so Boolean true prints as true.
            if(value instanceof String)
                sb.append("\"").append(((String)value).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
            else
                sb.append(value);
            // Both Float and Double get an f suffix, so a Double 2.5 is written as 2.5f and
            // becomes a Float in the generated code.
            if(value instanceof Float || value instanceof Double){
                sb.append("f");
            }
            sb.append(");\n");
        }
        // refreshParams comes after all puts so the game object sees the complete parameter set.
        sb.append("comp.getGameObject().refreshParams();\n");
        // This tests the live entity's processor component; when it is null no initialization line
        // is written.
        if(comp.getEntity().procComponent != null)
            sb.append("comp.initializeProcessorComponent();\n");
        return sb.toString();
    }

    /**
     * Always returns null, so update processor components never appear in printEntity's output.
     */
    private static String printProcessorComponentUpdate(ProcessorComponentUpdate comp) {
        return null;
    }

    /**
     * Each group gets its own brace block with fresh name and group locals, then is put into
     * comp's map under its key.
     */
    private static String printParticleGroupComponent(ParticleGroupComponent comp) {
        StringBuilder sb = new StringBuilder();
        sb.append("ParticleGroupComponent comp = new ParticleGroupComponent();\n");
        for(String name: comp.getParticleGroups().keySet()){
            ParticleGroup group = comp.getParticleGroups().get(name);
            sb.append("{ // ParticleGroup\n");
            // The map key is inserted into a string literal without escaping.
            sb.append("String name = \"").append(name).append("\";\n");
            sb.append("ParticleGroup group = new ParticleGroup();\n");
            sb.append("group.setMaxCount(");
            sb.append(group.getMaxCount()); sb.append(");\n");
            sb.append("group.useUVArray = "); sb.append(group.useUVArray); sb.append(";\n");
            // Unlike the quad path, there is no String.valueOf here, so the group must have a
            // texture path; backslashes are converted to forward slashes.
            sb.append("group.setTexturePath(\""); sb.append(group.getTexturePath().replace("\\", "/")); sb.append("\");\n");
            sb.append("group.setAutoEmit("); sb.append(group.isAutoEmit()); sb.append(");\n");
            // Fields written without an f suffix rely on their plain toString being valid source
            // text.
            sb.append("group.billboardState = ");
            sb.append(group.billboardState); sb.append(";\n");
            sb.append("group.lifetime = ");
            sb.append(group.lifetime); sb.append(";\n");
            sb.append("group.stopCount = ");
            sb.append(group.stopCount); sb.append(";\n");
            sb.append("group.numFramesPerEmit = ");
            sb.append(group.numFramesPerEmit); sb.append(";\n");
            sb.append("group.applyVelocity = ");
            sb.append(group.applyVelocity); sb.append(";\n");
            sb.append("group.emitSpeedMin = ");
            sb.append(group.emitSpeedMin); sb.append("f;\n");
            sb.append("group.emitSpeedMax = ");
            sb.append(group.emitSpeedMax); sb.append("f;\n");
            sb.append("group.applySpeedScaleToVelocity = ");
            sb.append(group.applySpeedScaleToVelocity); sb.append(";\n");
            sb.append("group.startSpeedScale = ");
            sb.append(group.startSpeedScale); sb.append("f;\n");
            sb.append("group.finalSpeedScale = ");
            sb.append(group.finalSpeedScale); sb.append("f;\n");
            sb.append("group.emitLocation.x = ");
            sb.append(group.emitLocation.x); sb.append("f;\n");
            sb.append("group.emitLocation.y = ");
            sb.append(group.emitLocation.y); sb.append("f;\n");
            sb.append("group.emitLocation.z = ");
            sb.append(group.emitLocation.z); sb.append("f;\n");
            sb.append("group.spreadAngleX = ");
            sb.append(group.spreadAngleX); sb.append("f;\n");
            sb.append("group.spreadAngleZ = ");
            sb.append(group.spreadAngleZ); sb.append("f;\n");
            sb.append("group.emitVec.x = ");
            sb.append(group.emitVec.x); sb.append("f;\n");
            sb.append("group.emitVec.y = ");
            sb.append(group.emitVec.y); sb.append("f;\n");
            sb.append("group.emitVec.z = ");
            sb.append(group.emitVec.z); sb.append("f;\n");
            sb.append("group.startScale.x = ");
            sb.append(group.startScale.x); sb.append("f;\n");
            sb.append("group.startScale.y = ");
            sb.append(group.startScale.y); sb.append("f;\n");
            sb.append("group.finalScale.x = ");
            sb.append(group.finalScale.x); sb.append("f;\n");
            sb.append("group.finalScale.y = ");
            sb.append(group.finalScale.y); sb.append("f;\n");
            sb.append("group.emitterPositionOnly = ");
            sb.append(group.emitterPositionOnly); sb.append(";\n");
            sb.append("group.emitterGroundClamp = ");
            sb.append(group.emitterGroundClamp); sb.append(";\n");
            sb.append("group.groundYOffset = ");
            sb.append(group.groundYOffset); sb.append("f;\n");
            sb.append("group.gravity = ");
            sb.append(group.gravity); sb.append(";\n");
            sb.append("group.gravX = ");
            sb.append(group.gravX); sb.append("f;\n");
            sb.append("group.gravY = ");
            sb.append(group.gravY); sb.append("f;\n");
            sb.append("group.gravZ = ");
            sb.append(group.gravZ); sb.append("f;\n");
            sb.append("group.attract = ");
            sb.append(group.attract); sb.append(";\n");
            sb.append("group.attractLocation.x = ");
            sb.append(group.attractLocation.x); sb.append("f;\n");
            sb.append("group.attractLocation.y = ");
            sb.append(group.attractLocation.y); sb.append("f;\n");
            sb.append("group.attractLocation.z = ");
            sb.append(group.attractLocation.z); sb.append("f;\n");
            sb.append("group.attractRadiusSquared = ");
            sb.append(group.attractRadiusSquared); sb.append("f;\n");
            sb.append("group.attractRadiusSquaredInverse = ");
            sb.append(group.attractRadiusSquaredInverse); sb.append("f;\n");
            sb.append("group.attractStopRadiusSquared = ");
            sb.append(group.attractStopRadiusSquared); sb.append("f;\n");
            sb.append("group.attractSpeed = ");
            sb.append(group.attractSpeed); sb.append("f;\n");
            sb.append("group.useColorArray = ");
            sb.append(group.useColorArray); sb.append(";\n");
            // Writes indices 0 to 3 of startColor and finalColor, alternating start and final for
            // each index, so both arrays need at least four entries.
            for(int i=0; i<4; i++){
                sb.append("group.startColor["); sb.append(i); sb.append("] = ");
                sb.append(group.startColor[i]); sb.append("f;\n");
                sb.append("group.finalColor["); sb.append(i); sb.append("] = ");
                sb.append(group.finalColor[i]); sb.append("f;\n");
            }
            sb.append("group.appearance_depthBufferWriteEnable = ");
            sb.append(group.appearance_depthBufferWriteEnable); sb.append(";\n");
            sb.append("group.appearance_hasAlpha = ");
            sb.append(group.appearance_hasAlpha); sb.append(";\n");
            sb.append("group.appearance_CULL = ");
            sb.append(group.appearance_CULL); sb.append(";\n");
            sb.append("group.appearance_fog = ");
            sb.append(group.appearance_fog); sb.append(";\n");
            // Blend factor fields are copied as their raw printed values.
            sb.append("group.appearance_alphaSrc = ");
            sb.append(group.appearance_alphaSrc); sb.append(";\n");
            sb.append("group.appearance_alphaDest = ");
            sb.append(group.appearance_alphaDest); sb.append(";\n");
            sb.append("comp.getParticleGroups().put(name, group);\n");
            // Group blocks end with a brace and space; the newline after the loop ends the whole
            // run.
            sb.append("} ");
        }
        sb.append("\n");
        return sb.toString();
    }
    
    
    
    /**
     * Only PointMassBody bodies are rebuilt; for any other body pbody stays null and the component
     * is still emitted with that null body.
     */
    private static String printPhysicsComponent(PhysicsComponent comp) {
        StringBuilder sb = new StringBuilder();
        sb.append("PhysicalBody pbody = null;\n");
        if(comp.getBody() instanceof PointMassBody){
            PointMassBody pmass = (PointMassBody)comp.getBody();
            sb.append("PointMassBody body = new PointMassBody(entity, new PhysicsMaterial(");
            // Bounce and slide come from the component's material and the radius from the point
            // mass particle, each with an f suffix.
            sb.append(comp.getMaterial().bounce); sb.append("f, "); sb.append(comp.getMaterial().slide); sb.append("f), ");
            // A freshly constructed Vector3f is passed in place of any value from the live body.
            sb.append("new Vector3f(), ");
            sb.append(pmass.getParticle().radius); sb.append("f);\n");
            sb.append("pbody = body;\n");
        }
        // The constructor receives pbody, which is null unless the body was a PointMassBody.
        sb.append("PhysicsComponent comp = new PhysicsComponent(pbody);\n");
        return sb.toString();
    }

}
