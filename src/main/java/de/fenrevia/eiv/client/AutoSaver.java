package de.fenrevia.eiv.client;

import java.io.File;
import java.util.Date;

/**
 * The AutoSaver class is a Threads that runs in the background an saves the table to the opened file.
 * The save happens only if the GUI is in the IDLE state and the Autosave is not disabled by the user.
 *
 */
public class AutoSaver implements Runnable
{
	/**
	 * volatile because setRunning is called from other threads while the loop reads the flag on
	 * the AutoSaver thread.
	 */
	private volatile boolean	running = false;
	private static final int	REPEAT_TIME	= 60 * 1000;

	public void run()
	{
		System.out.println("AutoSave initialized");
		Thread.currentThread().setName("AutoSaver");
		running = true;

		// The loop never ends; an interrupt only cuts the current wait short and starts the next
		// cycle.
		while (true)
		{
			try
			{
				Thread.sleep(REPEAT_TIME);

				if (running)
				{
					// Waits in one-second steps until the frame allows saving.
					while (Hauptframe._self.isSaveAllowed() == false)
					{
						Thread.sleep(1000);
					}
					// Autosave may have been switched off during the wait, so the flag is checked
					// again before saving.
					if (running == false)
					{
						continue;
					}

					File saveFile = Hauptframe._self.saveFile;
					Hauptframe._self.saveToFile(saveFile, false);
					System.out.println("Autosave at " + new Date());
				}
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public boolean isRunning()
	{
		return running;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
		System.out.println("Autosave " + (running ? "activated" : "deactivated"));
	}
}
