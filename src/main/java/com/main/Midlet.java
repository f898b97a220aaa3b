/*
 * Entry point that owns the shared map, hero, enemies, stage and level. It switches what the
 * canvas shows by handing it a new Screen on each call, or the kept mainScene. At start the splash
 * is shown if present, otherwise the canvas. Progress is saved as one record in the RecordStore
 * named saveGame: item flags, three weapon levels, stage and level, in a fixed order that loadGame
 * must read back in the same order.
 */
package com.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.EnemyManager;
import unnamed.Globals;
import unnamed.HelpScreen;
import unnamed.LoadingScreen;
import unnamed.MainScene;
import unnamed.MenuScreen;
import unnamed.PauseMenu;
import unnamed.Player2;
import unnamed.SplashScene;
import unnamed.TileMap2;
import unnamed.TitleScreen;

public class Midlet extends MIDlet {
    public static GameCanvas canvas;
    private Display display;
    public MainScene mainScene;
    public TileMap2 worldMap;
    public Player2 hero;
    public byte stage = 1;
    public byte level = 1;
    public EnemyManager enemies;
    public SplashScene splash = null;
    /**
     * Read by TalkScene: while false, a finished dialog opens the loading screen and sets this
     * true; once true, a finished dialog follows Globals.nextAction.
     */
    public boolean ready;
    public boolean locked = false;


    public Midlet() {
        this.display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
        canvas.setScreen(new MenuScreen(this));
        splash = new SplashScene(this);
    }

    protected void destroyApp(boolean flag) {

    }

    protected void pauseApp() {
        // Pausing reaches the current screen's onHide through the canvas.
        canvas.hideNotify();
    }

    protected void startApp() {
        if (splash != null) {
            display.setCurrent(splash);
        } else {
            display.setCurrent(canvas);
        }
    }

    public final void showTitle() {
        canvas.setScreen(new TitleScreen(this));
    }

    public final void nextStage() {
        // The stage is advanced before the loading screen is constructed, so it is built with the
        // new value already set.
        this.stage++;
        showLoading();
    }

    public final void showMenu() {
        canvas.setScreen(new MenuScreen(this));
    }

    public final void showMainScene() {
        // Reuses the existing mainScene rather than building a new one, so that field must already
        // be set.
        canvas.setScreen(this.mainScene);
    }

    public final void showLoading() {
        canvas.setScreen(new LoadingScreen(this));
    }

    public final void showPauseMenu() {
        canvas.setScreen(new PauseMenu(this));
    }

    public final void showHelp() {
        canvas.setScreen(new HelpScreen(this));
    }

    public final void saveGame() {
        RecordStore record = null;
        try {
            // The store is created on first use, and the save is kept as a single record.
            record = RecordStore.openRecordStore("saveGame", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeBoolean(Globals.hasInsuranceProp);
            dos.writeBoolean(Globals.hasHealProp);
            dos.writeBoolean(Globals.hasShieldProp);
            dos.writeInt(Globals.weaponLevels[0]);
            dos.writeInt(Globals.weaponLevels[1]);
            dos.writeInt(Globals.weaponLevels[2]);
            dos.writeByte(this.stage);
            dos.writeByte(this.level);
            // Record layout: 3 booleans of 1 byte each, 3 ints of 4 bytes each and 2 bytes, 17
            // bytes in all.
            byte[] data = bos.toByteArray();
            if (record.getNumRecords() == 0) {
                // The first record added to a new store gets ID 1, which is the ID later saves
                // overwrite and loadGame reads.
                record.addRecord(data, 0, data.length);
            } else {
                record.setRecord(1, data, 0, data.length);
            }
            dos.close();
            record.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save game is Error:");
            e.printStackTrace();
        }
    }

    public final boolean loadGame() {
        try {
            RecordStore record = RecordStore.openRecordStore("saveGame", true);
            // Opening with create set to true makes an empty store when none exists, and this
            // branch reports that as no save.
            if (record.getNumRecords() == 0) {
                record.closeRecordStore();
                return false;
            } else {
                byte[] data = record.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                Globals.hasInsuranceProp = dis.readBoolean();
                Globals.hasHealProp = dis.readBoolean();
                Globals.hasShieldProp = dis.readBoolean();
                Globals.weaponLevels[0] = dis.readInt();
                Globals.weaponLevels[1] = dis.readInt();
                Globals.weaponLevels[2] = dis.readInt();
                this.stage = dis.readByte();
                this.level = dis.readByte();
                dis.close();
                record.closeRecordStore();
            }
            System.gc();
            return true;
        } catch (Exception e) {
            // A failure part way through reading can leave some Globals fields already replaced.
            System.out.println("load save is Error:");
            e.printStackTrace();
            return false;
        }
    }
}
