/*
 * Edits the sprite sheet's animations: a combo box of animations, a text field for the chosen
 * animation's name, and a list of its frames. Choosing an animation fills the frame list, and the
 * list's selection listener hands each selected frame to AnimationFramePanel. The playback timer
 * moves that selection, so playback and manual selection share one path. imageOpened replaces the
 * whole set, and getAnimations reads it back in list order.
 */
package com.fentaria.tools.sprite2d;

import com.fentaria.cosmic.animation.SpriteAnimation;
import com.fentaria.cosmic.animation.SpriteAnimationCapsule;
import com.fentaria.cosmic.animation.SpriteAnimationFrame;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel of the animations of the sprite sheet: the chosen animation's name, frames and overall
 * duration, and the preview that plays it. Selecting a frame makes it the frame edited in the
 * AnimationFramePanel; while Play is on, the selection steps through the frames, each held for its
 * duration.
 */
public class AnimationPanel extends JPanel
{
	/**
	 * The panel is reached through the SpriteTool instance, not a field of its own.
	 */
	public static AnimationPanel get()
	{
		// Static access goes through SpriteTool.get(), so these accessors only work once that
		// instance returns this panel.
		return SpriteTool.get().getAnimationPanel();
	}

	/**
	 * @return the selected frame of the chosen animation, or null
	 */
	public static SpriteAnimationFrame getCurrentFrame()
	{
		// JList returns null here when no frame is selected.
		return get().frameList.getSelectedValue();
	}

	/** Step of the playback timer in seconds. */
	private static final float TICK = 1.0f / 30.0f;

	private final DefaultComboBoxModel<SpriteAnimation> animationModel = new DefaultComboBoxModel<SpriteAnimation>();
	private final JComboBox<SpriteAnimation> animationBox = new JComboBox<SpriteAnimation>(animationModel);
	private final JTextField nameText = new JTextField(10);
	private final JLabel durationLabel = new JLabel();
	private final JCheckBox playCheckBox = new JCheckBox("Play");
	private final DefaultListModel<SpriteAnimationFrame> frameModel = new DefaultListModel<SpriteAnimationFrame>();
	private final JList<SpriteAnimationFrame> frameList = new JList<SpriteAnimationFrame>(frameModel);
	private final AnimationView animationView = new AnimationView();
	/** Numbers the names of new animations. */
	private int animationCount = 0;
	/** Time the selected frame has been shown while playing. */
	private float frameTime = 0;

	public AnimationPanel()
	{
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel animationRow = new JPanel();
		animationRow.add(new JLabel("Animation:"));
		animationRow.add(animationBox);
		animationRow.add(button("New", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				newAnimation();
			}
		}));
		animationRow.add(button("Delete", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				animationModel.removeElement(animationBox.getSelectedItem());
			}
		}));
		add(animationRow);

		JPanel nameRow = new JPanel();
		nameRow.add(new JLabel("Name:"));
		nameRow.add(nameText);
		nameRow.add(durationLabel);
		nameRow.add(playCheckBox);
		add(nameRow);

		JPanel frameRow = new JPanel();
		JScrollPane frameScrollPane = new JScrollPane(frameList);
		frameScrollPane.setPreferredSize(new Dimension(150, 80));
		frameRow.add(frameScrollPane);
		frameRow.add(button("Add frame", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addFrame();
			}
		}));
		frameRow.add(button("Remove frame", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeFrame();
			}
		}));
		add(frameRow);

		add(animationView);

		animationBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// JComboBox.setSelectedItem also fires this listener, which is how newAnimation
				// gets its frames and name shown.
				showAnimation();
			}
		});
		// the name is taken on Enter
		nameText.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SpriteAnimation anim = getAnimation();
				if (anim != null)
				{
					// The name is changed in place on the animation, and the repaint makes the
					// combo box show it.
					anim.setName(nameText.getText());
					animationBox.repaint();
				}
			}
		});
		frameList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate events of a drag are ignored, so the frame panel is told once per
				// final selection. frameTime is reset so the new frame gets its full duration.
				if (!e.getValueIsAdjusting())
				{
					frameTime = 0;
					AnimationFramePanel.get().setCurrentFrame(frameList.getSelectedValue());
				}
			}
		});
	}

	private static JButton button(String text, ActionListener listener)
	{
		JButton button = new JButton(text);
		button.addActionListener(listener);
		return button;
	}

	private SpriteAnimation getAnimation()
	{
		return (SpriteAnimation) animationBox.getSelectedItem();
	}

	/** Lists the frames of the chosen animation and selects its first frame. */
	private void showAnimation()
	{
		SpriteAnimation anim = getAnimation();
		frameModel.clear();
		nameText.setText(anim == null ? "" : anim.getName());
		if (anim != null)
		{
			for (SpriteAnimationFrame frame : anim.getFrames())
			{
				frameModel.addElement(frame);
			}
			if (!frameModel.isEmpty())
			{
				// Selecting index 0 fires the selection listener, which makes this frame the
				// edited one.
				frameList.setSelectedIndex(0);
			}
		}
		calculateDuration();
	}

	/** Adds and chooses a new animation with one frame. */
	private void newAnimation()
	{
		// Post-increment makes the first name "animation0".
		SpriteAnimation anim = new SpriteAnimation("animation" + animationCount++);
		animationModel.addElement(anim);
		animationBox.setSelectedItem(anim);
	}

	private void addFrame()
	{
		SpriteAnimation anim = getAnimation();
		if (anim == null)
		{
			return;
		}
		SpriteAnimationFrame frame = new SpriteAnimationFrame();
		// The name comes from the size before the add, so the first frame is "frame0". After
		// removing "frame0" from two frames, a new frame is named "frame1" again.
		frame.setName("frame" + anim.getFrames().size());
		anim.getFrames().add(frame);
		frameModel.addElement(frame);
		// Passing true scrolls the new frame into view; the selection listener then hands it to
		// the frame panel.
		frameList.setSelectedValue(frame, true);
		calculateDuration();
	}

	private void removeFrame()
	{
		SpriteAnimationFrame frame = frameList.getSelectedValue();
		if (frame == null)
		{
			return;
		}
		// A selected frame is always listed from the chosen animation, so getAnimation() is
		// non-null here.
		getAnimation().getFrames().remove(frame);
		frameModel.removeElement(frame);
		calculateDuration();
	}

	/**
	 * Shows the overall duration of the chosen animation.
	 */
	public void calculateDuration()
	{
		SpriteAnimation anim = getAnimation();
		// Shows 0 s when no animation is chosen.
		durationLabel.setText("Duration: " + (anim == null ? 0 : anim.calculateDuration()) + " s");
	}

	/**
	 * Replaces the animations with those of the capsule the opened image came with. An image
	 * opened without a capsule starts with one new animation.
	 */
	public void imageOpened(SpriteAnimationCapsule capsule)
	{
		animationModel.removeAllElements();
		animationCount = 0;
		if (capsule == null)
		{
			newAnimation();
			return;
		}
		for (SpriteAnimation anim : capsule.getAnimations())
		{
			animationModel.addElement(anim);
		}
		// Numbering continues after the loaded animations: with 3 loaded, the next new one is
		// "animation3".
		animationCount = animationModel.getSize();
		// Called directly so the frame list and name match the chosen animation after the reload.
		showAnimation();
	}

	/**
	 * @return the animations of the panel, in the order listed
	 */
	public List<SpriteAnimation> getAnimations()
	{
		List<SpriteAnimation> animations = new ArrayList<SpriteAnimation>();
		for (int i = 0; i < animationModel.getSize(); i++)
		{
			animations.add(animationModel.getElementAt(i));
		}
		return animations;
	}

	public AnimationView getAnimationView()
	{
		return animationView;
	}

	/**
	 * Starts the playback timer. While Play is on, each tick adds to the time of the selected
	 * frame; once that reaches the frame's duration the next frame is selected, after the last
	 * the first.
	 */
	public void playAnimation()
	{
		// A Swing Timer fires on the event dispatch thread, the same thread as the listeners that
		// edit the list.
		new Timer((int) (TICK * 1000), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// While Play is off, frameTime does not grow, so a paused frame keeps the time it
				// has already been shown.
				if (!playCheckBox.isSelected() || frameModel.isEmpty())
				{
					return;
				}
				SpriteAnimationFrame frame = frameList.getSelectedValue();
				frameTime += TICK;
				if (frame == null || frameTime >= frame.getDuration())
				{
					// With no selection the index is -1, so (−1 + 1) % n selects the first frame.
					// With 3 frames and the last one selected, (2 + 1) % 3 = 0 wraps back to the
					// first.
					frameList.setSelectedIndex((frameList.getSelectedIndex() + 1) % frameModel.getSize());
				}
			}
		}).start();
	}
}
