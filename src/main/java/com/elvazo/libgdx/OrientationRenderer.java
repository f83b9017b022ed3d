/*
 * Draws a libGDX 3D box whose orientation follows the model's quaternion on every frame. create
 * builds the camera, mesh, lights and batch, and must run first because the other methods use
 * those fields. render applies the drag heading and the quaternion and then draws. resize keeps
 * the camera's aspect, and dispose frees what create allocated.
 */
package com.elvazo.libgdx;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Quaternion;
import com.elvazo.visualization.OrientationModel;

/**
 * Draws the sensor as a box (orange case, grey top) turned by the model's quaternion. Dragging
 * the mouse left or right turns its starting heading.
 */
public class OrientationRenderer implements ApplicationListener {

	private final OrientationModel model;
	private PerspectiveCamera camera;
	private ModelBatch batch;
	private Model box;
	private ModelInstance instance;
	private Environment environment;
	/**
	 * Degrees about the vertical axis, summed from horizontal drags and applied before the
	 * quaternion.
	 */
	private float heading;

	public OrientationRenderer(OrientationModel model) {
		this.model = model;
	}

	@Override
	public void create() {
		camera = new PerspectiveCamera(50, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(0, 6, 9);
		camera.lookAt(0, 0, 0);
		camera.near = 0.1f;
		camera.far = 100;
		camera.update();
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		// Normals are needed so that the directional light can shade the flat diffuse colours.
		long attributes = Usage.Position | Usage.Normal;
		MeshPartBuilder part = builder.part("case", GL20.GL_TRIANGLES, attributes, new Material(ColorAttribute.createDiffuse(new Color(1f, 0.4f, 0.2f, 1f))));
		part.box(0, 0, 0, 4, 1.2f, 2.6f);
		part = builder.part("top", GL20.GL_TRIANGLES, attributes, new Material(ColorAttribute.createDiffuse(Color.GRAY)));
		// The case spans y from -0.6 to 0.6, so this 0.2-high top at y 0.7 spans 0.6 to 0.8 and
		// sits on it. Along x it spans 0 to 1.6.
		part.box(0.8f, 0.7f, 0, 1.6f, 0.2f, 1.6f);
		box = builder.end();
		instance = new ModelInstance(box);
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
		environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -1f, -0.8f, -0.2f));
		batch = new ModelBatch();
	}

	@Override
	public void render() {
		if (Gdx.input.isTouched()) {
			// Half a degree per pixel, so a 100-pixel drag turns the box 50 degrees.
			heading += Gdx.input.getDeltaX() * 0.5f;
		}
		double[] q = model.getQuaternion();
		// idt resets the transform each frame so rotations never pile up. The model's array holds
		// w first, while libGDX's Quaternion takes x, y, z, w.
		instance.transform.idt().rotate(0, 1, 0, heading).rotate(new Quaternion((float) q[1], (float) q[2], (float) q[3], (float) q[0]));
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		batch.begin(camera);
		batch.render(instance, environment);
		batch.end();
	}

	@Override
	public void resize(int width, int height) {
		camera.viewportWidth = width;
		camera.viewportHeight = height;
		camera.update();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		batch.dispose();
		box.dispose();
	}
}
