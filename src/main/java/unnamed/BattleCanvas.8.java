package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class BattleCanvas extends Canvas implements Layout, Runnable {

    public static BattleCanvas _instance;
    public int mode;
    public Sprite sprite;
    private static String[] loadLookupStrings;
    private static byte[] data;
    private int decodedCount = 0;
    private int frameDelay;
    private long splashDuration;
    private static long elapsedTime;
    private static MIDlet _mid;
    private Image splashImage;

    private byte cipherVersion = 2;

    private final byte[] cipherState = new byte[256];
    private int cipherI;
    private int cipherJ;

    private int digestH0;
    private int digestH1;
    private int digestH2;
    private int digestH3;
    private int digestH4;
    private long digestBitCount;
    private int digestBufferLength;
    private byte[] digestBuffer;
    private int[] digestWords;

    private static int stage;
    private static int expectedHash14 = -116528721;
    private static int expectedHash18 = 19526;
    private static long expectedHash19 = -779149751;

   public static CharacterStats loadTextRecord(int recordId, BattleSprite aryData) {
       Class resourceClass = ((Object) _instance).getClass();
       String path = new StringBuffer().append("/text/").append(recordId).toString();
       InputStream stream = openResource(resourceClass, path);
       if(stream == null) {
          return null;
       }

       DataInputStream input = new DataInputStream(stream);
       CharacterStats myRec;
       (myRec = new CharacterStats()).id = recordId;

       try {
          myRec.id = recordId;
          myRec.name = input.readUTF();
          myRec.title = input.readUTF();
          myRec.hp = input.readInt();
          myRec.mp = input.readInt();
          myRec.attack = input.readInt();
          myRec.defense = input.readInt();
          myRec.speed = input.readInt();
          myRec.magic = input.readInt();
          myRec.resistance = input.readInt();
          myRec.level = input.readInt();
          myRec.maxLevel = input.readInt();
          myRec.experience = input.readInt();
          myRec.nextExperience = input.readInt();
          myRec.gold = input.readInt();
          myRec.rank = input.readInt();
          myRec.element = input.readInt();
          myRec.status = input.readInt();
          myRec.weight = input.readInt();
          myRec.flags = input.readInt();
          int[] stats = new int[]{input.readInt(), input.readInt(), input.readInt(), input.readInt()};
          if(aryData != null) {
             aryData.stats = stats;
          }

          int skillCount = 0;

          for(int slot = 0; slot < 3; ++slot) {
             int skillId = input.readInt();
             int skillLevel = input.readInt();
             if(skillId != -1) {
                myRec.getSkillIds().addElement(String.valueOf(skillId));
                myRec.getSkillLevels().addElement(new Integer(skillLevel));
                if(skillCount == 0) {
                   myRec.firstSkillId = skillId;
                }

                ++skillCount;
             }
          }

          if(myRec.growthHp == null) {
             myRec.growthHp = new int[CharacterStats.LEVEL_COUNT];
          }

          if(myRec.growthMp == null) {
             myRec.growthMp = new int[CharacterStats.LEVEL_COUNT];
          }

          if(myRec.growthAttack == null) {
             myRec.growthAttack = new int[CharacterStats.LEVEL_COUNT];
          }

          for(int levelIndex = 0; levelIndex < CharacterStats.LEVEL_COUNT; ++levelIndex) {
             myRec.growthHp[levelIndex] = input.readInt();
             myRec.growthMp[levelIndex] = input.readInt();
             myRec.growthAttack[levelIndex] = input.readInt();
          }

          byte count;
          if((count = input.readByte()) > 0) {
             myRec.skillIds = new int[count];

             for(int index = 0; index < myRec.skillIds.length; ++index) {
                myRec.skillIds[index] = input.readInt();
             }

          }
       } catch (IOException e) {
          System.err.println("dis read int err!!");
          e.printStackTrace();
       }

       try {
          input.close();
       } catch (IOException e) {
          e.printStackTrace();
       }

       return myRec;
   }

   private static int[] getAnchorPoints(int count) {
      switch(count) {
      case 1:
         return new int[]{74, 33};
      case 2:
         return new int[]{76, 18, 76, 63};
      case 3:
         return new int[]{76, 18, 76, 53, 76, 78};
      default:
         return null;
      }
   }

   // RC4 key schedule
   private void initCipher(byte[] key) {
      for(int index = 0; index < 256; ++index) {
          cipherState[index] = (byte) index;
      }

      int swapIndex = 0;

      for(int index = 0; index < 256; ++index) {
         swapIndex = swapIndex + cipherState[index] + key[index % key.length] & 255;
         byte tmpByteVal = cipherState[index];
         cipherState[index] = cipherState[swapIndex];
         cipherState[swapIndex] = tmpByteVal;
      }

      cipherI = 0;
      cipherJ = 0;
   }

   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int length = bytes.length;

         while(length > 0) {
            length--;
            hash = hash * 147 ^ bytes[length];
         }

         return hash;
      } catch (Exception e) {
         return hash;
      }
   }

   public static long currentTime() {
      return stage >= 1?System.currentTimeMillis():0L;
   }

   public static InputStream openResource(Class resourceClass, String path) {
      if(stage < 1) {
         return null;
      } else if(resourceClass != null) {
         return resourceClass.getResourceAsStream(path);
      } else {
         if(!path.startsWith("/")) {
            path = new StringBuffer().append("/").append(path).toString();
         }

         return "".getClass().getResourceAsStream(path);
      }
   }

   private String decodeString(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      int mask = (char)0;

      for(int index = 0; index < chars.length; ++index) {
         chars[index] = (char)(chars[index] - 1 ^ mask++);
      }

      return new String(chars);
   }

   // RC4 keystream applied to length bytes of source
   private void applyCipher(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
      int i = cipherI;
      int j = cipherJ;

      for(int index = 0; index < length; ++index) {
         i = i + 1 & 255;
         j = j + cipherState[i] & 255;
         byte tmpByteVal = cipherState[i];
         cipherState[i] = cipherState[j];
         cipherState[j] = tmpByteVal;
         target[targetOffset + index] = (byte)(source[sourceOffset + index] ^ cipherState[cipherState[i] + cipherState[j] & 255]);
      }

      cipherI = i;
      cipherJ = j;
   }

   // SHA-1 initial state
   private final void resetDigest() {
      this.digestH0 = 1732584193;
      this.digestH1 = -271733879;
      this.digestH2 = -1732584194;
      this.digestH3 = 271733878;
      this.digestH4 = 0;
      this.digestBitCount = 0L;
      this.digestBufferLength = 0;
      this.digestH4 = -1009589776;
      this.digestBuffer = new byte[64];
      this.digestWords = new int[80];
   }

   private static void writeBigEndianInt(byte[] buffer, int offset, int value) {
      buffer[offset] = (byte)(value >>> 24);
      buffer[offset + 1] = (byte)(value >>> 16);
      buffer[offset + 2] = (byte)(value >>> 8);
      buffer[offset + 3] = (byte)value;
   }

   // SHA-1 compression of one 64-byte block
   private void processBlock(byte[] block, int offset) {
      int[] words = this.digestWords;
      int index = 0;
      while(index < 16) {
         words[index] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
         index++;
         offset += 4;
      }

      for(int round = 16; round < 80; ++round) {
         int mixed = words[round - 3] ^ words[round - 8] ^ words[round - 14] ^ words[round - 16];
         words[round] = mixed << 1 | mixed >>> 31;
      }

      int a = this.digestH0;
      int b = this.digestH1;
      int c = this.digestH2;
      int d = this.digestH3;
      int e = this.digestH4;

      int round;
      for(round = 0; round < 20; ++round) {
         int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 40; ++round) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 60; ++round) {
         int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 80; ++round) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      this.digestH0 += a;
      this.digestH1 += b;
      this.digestH2 += c;
      this.digestH3 += d;
      this.digestH4 += e;
      this.digestBitCount += 512L;
   }

   // pads the pending block and writes the 20-byte digest
   private final void finishDigest(byte[] out, int offset) {
      byte[] buffer = this.digestBuffer;
      if(buffer != null) {
         int position = this.digestBufferLength;
         long bitCount = this.digestBitCount + (position << 3);
         buffer[position++] = (byte) -128;
         if(position > 56) {
            while(position < 64) {
               buffer[position++] = (byte) 0;
            }

            this.processBlock(buffer, 0);
            position = 0;
         }

         while(position < 56) {
            buffer[position++] = (byte) 0;
         }

         writeBigEndianInt(buffer, 56, (int)(bitCount >> 32));
         writeBigEndianInt(buffer, 60, (int)bitCount);
         this.processBlock(buffer, 0);
         this.digestBuffer = null;
         this.digestWords = null;
      }

      writeBigEndianInt(out, offset, this.digestH0);
      writeBigEndianInt(out, offset + 4, this.digestH1);
      writeBigEndianInt(out, offset + 8, this.digestH2);
      writeBigEndianInt(out, offset + 12, this.digestH3);
      writeBigEndianInt(out, offset + 16, this.digestH4);
   }

   private final byte[] digest() {
      byte[] result = new byte[20];
      this.finishDigest(result, 0);
      return result;
   }

   private final void updateDigest(byte[] input, int offset, int length) {
      if(this.digestBufferLength > 0) {
         int free = 64 - this.digestBufferLength;
         if(length >= free) {
            System.arraycopy(input, offset, this.digestBuffer, this.digestBufferLength, free);
            this.processBlock(this.digestBuffer, 0);
            this.digestBufferLength = 0;
            offset += free;
            length -= free;
         }
      }

      while(length >= 64) {
         this.processBlock(input, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(input, offset, this.digestBuffer, this.digestBufferLength, length);
      this.digestBufferLength += length;
   }

   public static Displayable getScene() {
      return Display.getDisplay(_mid).getCurrent() == null?null:stage < 1?null:Display.getDisplay(_mid).getCurrent();
   }

   private void advanceStage() {
      stage++;
   }

   private static int readBigEndianInt(byte[] buffer, int offset) {
      return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
   }

   private byte[] decryptData(byte[] key, byte[] payload) {
      int length = payload.length;
      if(length >= 36 && payload[0] == this.cipherVersion) {
         this.resetDigest();
         this.updateDigest(payload, 1, 7);
         this.updateDigest(key, 0, key.length);
         this.initCipher(this.digest());
         byte[] plain = new byte[length - 8];
         this.applyCipher(payload, 8, plain, 0, length - 8);
         this.resetDigest();
         this.updateDigest(payload, 0, 8);
         this.updateDigest(plain, 0, length - 28);
         byte[] checksum = this.digest();

         for(int index = 0; index < 20; ++index) {
            if(checksum[index] != plain[length - 28 + index]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readBigEndianInt(plain, 0);
         int marker = readBigEndianInt(plain, 4);
         byte[] result = new byte[size];
         if(marker == -1) {
            System.arraycopy(plain, 8, result, 0, length - 36);
            return result;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   private byte[] decryptResource() {
      try {
         byte[] key = new byte[16];
         System.arraycopy(this.decodeString("66hh658g").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.decodeString("2h4;=dd5").getBytes(), 0, key, 8, 8);
         return this.decryptData(key, data);
      } catch (Exception e) {
         return null;
      }
   }

   private void loadResources() {
      try {
         data = this.decryptResource();
         int offset = 0;

         for(int index = 0; index < loadLookupStrings.length; ++index) {
            loadLookupStrings[index] = new StringBuffer().append("")
                    .append((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255).toString();
            offset += 4;
         }

         this.splashImage = Image.createImage(data, 80, data.length - 80);
         data = null;
         if(this.splashImage == null) {
            _mid.notifyDestroyed();
         }
      } catch (Exception e) {
         data = null;
         _mid.notifyDestroyed();
      }
   }

   private static final void DrawEffect(Graphics graphics, String message, int x, int y) {
        graphics.setColor(0x000000);
        graphics.drawString(message, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(message, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(message, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(message, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(message, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void startGame() throws Exception {
         ((RPGMIDlet) _mid).prepareGame();
         ((RPGMIDlet) _mid).launchGame();
    }

    private void tick() {
    }

    public BattleCanvas(MIDlet midlet, int runMode, int soundState, int menuState, int levelNo, int mapNo) {
        frameDelay = 64;
        splashDuration = 2048L;
        elapsedTime = 0L;
        _mid = midlet;
        loadResources();
        this.setFullScreenMode(true);
        Display.getDisplay(_mid).setCurrent(this);
    }

   public void run() {
      while(elapsedTime < splashDuration) {
         if(this.isShown()) {
            long startTime = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            int frameTime;
            if((frameTime = (int)(System.currentTimeMillis() - startTime)) < frameDelay) {
               try {
                  Thread.sleep((long)(frameDelay - frameTime));
               } catch (Exception e) {
                  ;
               }

               elapsedTime += (long)frameDelay;
            } else {
               elapsedTime += (long)frameDelay;
            }
         }
      }

      this.advanceStage();

      try {
         this.startGame();
      } catch (Exception e) {
         ;
      }

   }

   public void startThread() {
      new Thread(this).start();
   }

   public void paint(Graphics graphics) {
      if(stage < 1) {
         if(decodedCount < 20) {
            loadLookupStrings[decodedCount] = this.decodeString(loadLookupStrings[decodedCount]);
            ++decodedCount;
         }

         graphics.setColor(0);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         graphics.setColor(16777215);
         if(this.splashImage != null) {
            graphics.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
         }
      }

   }

    public static boolean integrityOk18() {
        return expectedHash18 != hashString(loadLookupStrings[18]) - elapsedTime;
    }

    public static boolean integrityOk14() {
        return expectedHash14 != hashString(loadLookupStrings[14]) - elapsedTime;
    }

    public static boolean integrityOk19() {
        return expectedHash19 != hashString(loadLookupStrings[19]) - elapsedTime;
    }
}
