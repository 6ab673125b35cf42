/*
 * Plays two roles that share one class. Built with a MIDlet, it decrypts an embedded byte blob
 * into twenty lookup strings and a splash image, shows the splash for a fixed number of frames on
 * its own thread, then raises the static stage counter and hands control to the RPGMIDlet; raising
 * stage is what lets openResource, currentTime and getScene return real values. Built with a
 * GameCanvas, it runs one battle: gameLoop calls loadStep until loading leaves state 0, then each
 * frame paints, advances the state machine (1 command input, 2 action resolution, 3 victory, 4
 * defeat) and reads keys until stopBattle sets finished. During state 2, updateBattle walks
 * actionQueue one slot at a time through phases 4, 0, 1, 2 and 3. The per-target arrays that
 * prepareTargets and applyAction fill are read by the drawing methods in later frames, so those
 * methods and the resolution code share one set of fields.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

// Battle screen: draws the party, the enemies, the message line, the item and skill lists,
// and reads the keys for each frame.
public final class BattleCanvas extends Canvas implements Layout, Runnable {
      /**
       * Twenty entries. loadResources fills each with the decimal text of a big-endian int taken
       * from the decrypted data, and paint then rewrites one entry per call through decodeString;
       * the integrityOk methods read entries 14, 18 and 19.
       */
      private static String[] lookupStrings;
      /**
       * Holds the encrypted blob until loadResources replaces it with the decrypted bytes. Once
       * the splash image has been built the field is set to null, so its contents are only usable
       * during the splash constructor.
       */
      private static byte[] data;
      private static int cursor;
          static {
        // Runs once when the class loads and writes the 1573-byte blob that decryptResource passes
        // to decryptData; the table must be complete before the splash constructor calls
        // loadResources.
        lookupStrings = new String[20];
        data = new byte[1573];
        cursor = 0;
        Object placeholder = null;
        byte[] buffer = new byte[1573];
        // encoded data table
        data[0] = (byte) 2;
        data[1] = (byte) 45;
        data[2] = (byte) -116;
        data[3] = (byte) 103;
        data[4] = (byte) -9;
        data[5] = (byte) -45;
        data[6] = (byte) 53;
        data[7] = (byte) 64;
        data[8] = (byte) 37;
        data[9] = (byte) 71;
        data[10] = (byte) -40;
        data[11] = (byte) 76;
        data[12] = (byte) 39;
        data[13] = (byte) 117;
        data[14] = (byte) -8;
        data[15] = (byte) 2;
        data[16] = (byte) -52;
        data[17] = (byte) -53;
        data[18] = (byte) -125;
        data[19] = (byte) -126;
        data[20] = (byte) 47;
        data[21] = (byte) -2;
        data[22] = (byte) -123;
        data[23] = (byte) 39;
        data[24] = (byte) 42;
        data[25] = (byte) -62;
        data[26] = (byte) -125;
        data[27] = (byte) -28;
        data[28] = (byte) -4;
        data[29] = (byte) -21;
        data[30] = (byte) 5;
        data[31] = (byte) -124;
        data[32] = (byte) 79;
        data[33] = (byte) -14;
        data[34] = (byte) 57;
        data[35] = (byte) -90;
        data[36] = (byte) 73;
        data[37] = (byte) 34;
        data[38] = (byte) -20;
        data[39] = (byte) 119;
        data[40] = (byte) 84;
        data[41] = (byte) 17;
        data[42] = (byte) 43;
        data[43] = (byte) 63;
        data[44] = (byte) -3;
        data[45] = (byte) -19;
        data[46] = (byte) -18;
        data[47] = (byte) -34;
        data[48] = (byte) 113;
        data[49] = (byte) 88;
        data[50] = (byte) -100;
        data[51] = (byte) 47;
        data[52] = (byte) 74;
        data[53] = (byte) -120;
        data[54] = (byte) -18;
        data[55] = (byte) -55;
        data[56] = (byte) -77;
        data[57] = (byte) 121;
        data[58] = (byte) -15;
        data[59] = (byte) -52;
        data[60] = (byte) 56;
        data[61] = (byte) 52;
        data[62] = (byte) -125;
        data[63] = (byte) 6;
        data[64] = (byte) 125;
        data[65] = (byte) -112;
        data[66] = (byte) 6;
        data[67] = (byte) -105;
        data[68] = (byte) 10;
        data[69] = (byte) 117;
        data[70] = (byte) 27;
        data[71] = (byte) -44;
        data[72] = (byte) 120;
        data[73] = (byte) 93;
        data[74] = (byte) -77;
        data[75] = (byte) -34;
        data[76] = (byte) -13;
        data[77] = (byte) 126;
        data[78] = (byte) -34;
        data[79] = (byte) -116;
        data[80] = (byte) -16;
        data[81] = (byte) 22;
        data[82] = (byte) -99;
        data[83] = (byte) 58;
        data[84] = (byte) -43;
        data[85] = (byte) 47;
        data[86] = (byte) -58;
        data[87] = (byte) 104;
        data[88] = (byte) 121;
        data[89] = (byte) 102;
        data[90] = (byte) 12;
        data[91] = (byte) -94;
        data[92] = (byte) 54;
        data[93] = (byte) 42;
        data[94] = (byte) -16;
        data[95] = (byte) 67;
        data[96] = (byte) -71;
        data[97] = (byte) -29;
        data[98] = (byte) 86;
        data[99] = (byte) -102;
        data[100] = (byte) -60;
        data[101] = (byte) -61;
        data[102] = (byte) -107;
        data[103] = (byte) -82;
        data[104] = (byte) 87;
        data[105] = (byte) 9;
        data[106] = (byte) -26;
        data[107] = (byte) 63;
        data[108] = (byte) 2;
        data[109] = (byte) -1;
        data[110] = (byte) -20;
        data[111] = (byte) -120;
        data[112] = (byte) 104;
        data[113] = (byte) -38;
        data[114] = (byte) -81;
        data[115] = (byte) 112;
        data[116] = (byte) 21;
        data[117] = (byte) -11;
        data[118] = (byte) -1;
        data[119] = (byte) -53;
        data[120] = (byte) -56;
        data[121] = (byte) 70;
        data[122] = (byte) 54;
        data[123] = (byte) 37;
        data[124] = (byte) -24;
        data[125] = (byte) -31;
        data[126] = (byte) 54;
        data[127] = (byte) 79;
        data[128] = (byte) -21;
        data[129] = (byte) 116;
        data[130] = (byte) -15;
        data[131] = (byte) -82;
        data[132] = (byte) -103;
        data[133] = (byte) 12;
        data[134] = (byte) 2;
        data[135] = (byte) -4;
        data[136] = (byte) -54;
        data[137] = (byte) -19;
        data[138] = (byte) 105;
        data[139] = (byte) -45;
        data[140] = (byte) 12;
        data[141] = (byte) 2;
        data[142] = (byte) -66;
        data[143] = (byte) 43;
        data[144] = (byte) 125;
        data[145] = (byte) -60;
        data[146] = (byte) -109;
        data[147] = (byte) 15;
        data[148] = (byte) 99;
        data[149] = (byte) 1;
        data[150] = (byte) 92;
        data[151] = (byte) -53;
        data[152] = (byte) -107;
        data[153] = (byte) 64;
        data[154] = (byte) 20;
        data[155] = (byte) 49;
        data[156] = (byte) 83;
        data[157] = (byte) -39;
        data[158] = (byte) 9;
        data[159] = (byte) 17;
        data[160] = (byte) -11;
        data[161] = (byte) 105;
        data[162] = (byte) 122;
        data[163] = (byte) -31;
        data[164] = (byte) 56;
        data[165] = (byte) -22;
        data[166] = (byte) 24;
        data[167] = (byte) 96;
        data[168] = (byte) 20;
        data[169] = (byte) -117;
        data[170] = (byte) -38;
        data[171] = (byte) 21;
        data[172] = (byte) 102;
        data[173] = (byte) -13;
        data[174] = (byte) 20;
        data[175] = (byte) -15;
        data[176] = (byte) 42;
        data[177] = (byte) 42;
        data[178] = (byte) 6;
        data[179] = (byte) -45;
        data[180] = (byte) 67;
        data[181] = (byte) -2;
        data[182] = (byte) -114;
        data[183] = (byte) 5;
        data[184] = (byte) 3;
        data[185] = (byte) 121;
        data[186] = (byte) 62;
        data[187] = (byte) -4;
        data[188] = (byte) -50;
        data[189] = (byte) -97;
        data[190] = (byte) -82;
        data[191] = (byte) -68;
        data[192] = (byte) 85;
        data[193] = (byte) 26;
        data[194] = (byte) -54;
        data[195] = (byte) 119;
        data[196] = (byte) 7;
        data[197] = (byte) -58;
        data[198] = (byte) 109;
        data[199] = (byte) -16;
        data[200] = (byte) -70;
        data[201] = (byte) -6;
        data[202] = (byte) -55;
        data[203] = (byte) -110;
        data[204] = (byte) -69;
        data[205] = (byte) 44;
        data[206] = (byte) -34;
        data[207] = (byte) 122;
        data[208] = (byte) 104;
        data[209] = (byte) -107;
        data[210] = (byte) 60;
        data[211] = (byte) 32;
        data[212] = (byte) 44;
        data[213] = (byte) 54;
        data[214] = (byte) -49;
        data[215] = (byte) 86;
        data[216] = (byte) 55;
        data[217] = (byte) -8;
        data[218] = (byte) -9;
        data[219] = (byte) -46;
        data[220] = (byte) 51;
        data[221] = (byte) -116;
        data[222] = (byte) 121;
        data[223] = (byte) 49;
        data[224] = (byte) 122;
        data[225] = (byte) 79;
        data[226] = (byte) -107;
        data[227] = (byte) 121;
        data[228] = (byte) -102;
        data[229] = (byte) -21;
        data[230] = (byte) 78;
        data[231] = (byte) -60;
        data[232] = (byte) -80;
        data[233] = (byte) -27;
        data[234] = (byte) 66;
        data[235] = (byte) -48;
        data[236] = (byte) -126;
        data[237] = (byte) -68;
        data[238] = (byte) -84;
        data[239] = (byte) 48;
        data[240] = (byte) -85;
        data[241] = (byte) -83;
        data[242] = (byte) -73;
        data[243] = (byte) 7;
        data[244] = (byte) -106;
        data[245] = (byte) 75;
        data[246] = (byte) -74;
        data[247] = (byte) -82;
        data[248] = (byte) 65;
        data[249] = (byte) 95;
        data[250] = (byte) -81;
        data[251] = (byte) 95;
        data[252] = (byte) -22;
        data[253] = (byte) -66;
        data[254] = (byte) 38;
        data[255] = (byte) -25;
        data[256] = (byte) 119;
        data[257] = (byte) -83;
        data[258] = (byte) 46;
        data[259] = (byte) 115;
        data[260] = (byte) 65;
        data[261] = (byte) -47;
        data[262] = (byte) 30;
        data[263] = (byte) 50;
        data[264] = (byte) -9;
        data[265] = (byte) 36;
        data[266] = (byte) 45;
        data[267] = (byte) 33;
        data[268] = (byte) 16;
        data[269] = (byte) 123;
        data[270] = (byte) 63;
        data[271] = (byte) -109;
        data[272] = (byte) 36;
        data[273] = (byte) -16;
        data[274] = (byte) -117;
        data[275] = (byte) -36;
        data[276] = (byte) -98;
        data[277] = (byte) -94;
        data[278] = (byte) 49;
        data[279] = (byte) 66;
        data[280] = (byte) 61;
        data[281] = (byte) 5;
        data[282] = (byte) -62;
        data[283] = (byte) -101;
        data[284] = (byte) 68;
        data[285] = (byte) 118;
        data[286] = (byte) -3;
        data[287] = (byte) -55;
        data[288] = (byte) -113;
        data[289] = (byte) -62;
        data[290] = (byte) 108;
        data[291] = (byte) -7;
        data[292] = (byte) 14;
        data[293] = (byte) -93;
        data[294] = (byte) 74;
        data[295] = (byte) -76;
        data[296] = (byte) -57;
        data[297] = (byte) -52;
        data[298] = (byte) 10;
        data[299] = (byte) 5;
        data[300] = (byte) -120;
        data[301] = (byte) 77;
        data[302] = (byte) 57;
        data[303] = (byte) 49;
        data[304] = (byte) 96;
        data[305] = (byte) 29;
        data[306] = (byte) -66;
        data[307] = (byte) -120;
        data[308] = (byte) -31;
        data[309] = (byte) -80;
        data[310] = (byte) -113;
        data[311] = (byte) -19;
        data[312] = (byte) -110;
        data[313] = (byte) 111;
        data[314] = (byte) 108;
        data[315] = (byte) -44;
        data[316] = (byte) -95;
        data[317] = (byte) 77;
        data[318] = (byte) 82;
        data[319] = (byte) -14;
        data[320] = (byte) 105;
        data[321] = (byte) -3;
        data[322] = (byte) -70;
        data[323] = (byte) -35;
        data[324] = (byte) 16;
        data[325] = (byte) 101;
        data[326] = (byte) 92;
        data[327] = (byte) -54;
        data[328] = (byte) 61;
        data[329] = (byte) 30;
        data[330] = (byte) 60;
        data[331] = (byte) -16;
        data[332] = (byte) -55;
        data[333] = (byte) -13;
        data[334] = (byte) 17;
        data[335] = (byte) -10;
        data[336] = (byte) -39;
        data[337] = (byte) 41;
        data[338] = (byte) 56;
        data[339] = (byte) -16;
        data[340] = (byte) 10;
        data[341] = (byte) -59;
        data[342] = (byte) -27;
        data[343] = (byte) -59;
        data[344] = (byte) -35;
        data[345] = (byte) -9;
        data[346] = (byte) -89;
        data[347] = (byte) -54;
        data[348] = (byte) -116;
        data[349] = (byte) -79;
        data[350] = (byte) 72;
        data[351] = (byte) 106;
        data[352] = (byte) -22;
        data[353] = (byte) 117;
        data[354] = (byte) -48;
        data[355] = (byte) 66;
        data[356] = (byte) 8;
        data[357] = (byte) 82;
        data[358] = (byte) -73;
        data[359] = (byte) 116;
        data[360] = (byte) -45;
        data[361] = (byte) -39;
        data[362] = (byte) -31;
        data[363] = (byte) 45;
        data[364] = (byte) 4;
        data[365] = (byte) 48;
        data[366] = (byte) -103;
        data[367] = (byte) -126;
        data[368] = (byte) 127;
        data[369] = (byte) 74;
        data[370] = (byte) -128;
        data[371] = (byte) -19;
        data[372] = (byte) -35;
        data[373] = (byte) -118;
        data[374] = (byte) 73;
        data[375] = (byte) -19;
        data[376] = (byte) -3;
        data[377] = (byte) -98;
        data[378] = (byte) 7;
        data[379] = (byte) -5;
        data[380] = (byte) 82;
        data[381] = (byte) -89;
        data[382] = (byte) 82;
        data[383] = (byte) -1;
        data[384] = (byte) -25;
        data[385] = (byte) -81;
        data[386] = (byte) 19;
        data[387] = (byte) -35;
        data[388] = (byte) 56;
        data[389] = (byte) -120;
        data[390] = (byte) 80;
        data[391] = (byte) 97;
        data[392] = (byte) -88;
        data[393] = (byte) -58;
        data[394] = (byte) 73;
        data[395] = (byte) -95;
        data[396] = (byte) -115;
        data[397] = (byte) -58;
        data[398] = (byte) -70;
        data[399] = (byte) 86;
        data[400] = (byte) 22;
        data[401] = (byte) 83;
        data[402] = (byte) 57;
        data[403] = (byte) -67;
        data[404] = (byte) -103;
        data[405] = (byte) 85;
        data[406] = (byte) -59;
        data[407] = (byte) -125;
        data[408] = (byte) 7;
        data[409] = (byte) -96;
        data[410] = (byte) -18;
        data[411] = (byte) -96;
        data[412] = (byte) 93;
        data[413] = (byte) 24;
        data[414] = (byte) -73;
        data[415] = (byte) -22;
        data[416] = (byte) -18;
        data[417] = (byte) -95;
        data[418] = (byte) 97;
        data[419] = (byte) 95;
        data[420] = (byte) -29;
        data[421] = (byte) 53;
        data[422] = (byte) 125;
        data[423] = (byte) -2;
        data[424] = (byte) 93;
        data[425] = (byte) 80;
        data[426] = (byte) -75;
        data[427] = (byte) -23;
        data[428] = (byte) 14;
        data[429] = (byte) -43;
        data[430] = (byte) 89;
        data[431] = (byte) -91;
        data[432] = (byte) 89;
        data[433] = (byte) 43;
        data[434] = (byte) -96;
        data[435] = (byte) 31;
        data[436] = (byte) -118;
        data[437] = (byte) -88;
        data[438] = (byte) -57;
        data[439] = (byte) -103;
        data[440] = (byte) -47;
        data[441] = (byte) -57;
        data[442] = (byte) 28;
        data[443] = (byte) 43;
        data[444] = (byte) 53;
        data[445] = (byte) -36;
        data[446] = (byte) 75;
        data[447] = (byte) -93;
        data[448] = (byte) 90;
        data[449] = (byte) -28;
        data[450] = (byte) -40;
        data[451] = (byte) -88;
        data[452] = (byte) -70;
        data[453] = (byte) 18;
        data[454] = (byte) -15;
        data[455] = (byte) 90;
        data[456] = (byte) 25;
        data[457] = (byte) 93;
        data[458] = (byte) 126;
        data[459] = (byte) 5;
        data[460] = (byte) -11;
        data[461] = (byte) -46;
        data[462] = (byte) -54;
        data[463] = (byte) 30;
        data[464] = (byte) -100;
        data[465] = (byte) 27;
        data[466] = (byte) -25;
        data[467] = (byte) -93;
        data[468] = (byte) 118;
        data[469] = (byte) -80;
        data[470] = (byte) -67;
        data[471] = (byte) 123;
        data[472] = (byte) -100;
        data[473] = (byte) -22;
        data[474] = (byte) -96;
        data[475] = (byte) -64;
        data[476] = (byte) -82;
        data[477] = (byte) -39;
        data[478] = (byte) -64;
        data[479] = (byte) 3;
        data[480] = (byte) 48;
        data[481] = (byte) -25;
        data[482] = (byte) -120;
        data[483] = (byte) 74;
        data[484] = (byte) 78;
        data[485] = (byte) -69;
        data[486] = (byte) 6;
        data[487] = (byte) 71;
        data[488] = (byte) -52;
        data[489] = (byte) 77;
        data[490] = (byte) 39;
        data[491] = (byte) 21;
        data[492] = (byte) -110;
        data[493] = (byte) -40;
        data[494] = (byte) -86;
        data[495] = (byte) 54;
        data[496] = (byte) 14;
        data[497] = (byte) 127;
        data[498] = (byte) 78;
        data[499] = (byte) -103;
        data[500] = (byte) -59;
        data[501] = (byte) 45;
        data[502] = (byte) 48;
        data[503] = (byte) 67;
        data[504] = (byte) -57;
        data[505] = (byte) -100;
        data[506] = (byte) -115;
        data[507] = (byte) -99;
        data[508] = (byte) 30;
        data[509] = (byte) -97;
        data[510] = (byte) -2;
        data[511] = (byte) 39;
        data[512] = (byte) 100;
        data[513] = (byte) 70;
        data[514] = (byte) 14;
        data[515] = (byte) 123;
        data[516] = (byte) -105;
        data[517] = (byte) -90;
        data[518] = (byte) 106;
        data[519] = (byte) 93;
        data[520] = (byte) -28;
        data[521] = (byte) 85;
        data[522] = (byte) 86;
        data[523] = (byte) -52;
        data[524] = (byte) 15;
        data[525] = (byte) 87;
        data[526] = (byte) 9;
        data[527] = (byte) -54;
        data[528] = (byte) -46;
        data[529] = (byte) 68;
        data[530] = (byte) 0;
        data[531] = (byte) 65;
        data[532] = (byte) -24;
        data[533] = (byte) -89;
        data[534] = (byte) -93;
        data[535] = (byte) 59;
        data[536] = (byte) 2;
        data[537] = (byte) -50;
        data[538] = (byte) 61;
        data[539] = (byte) 106;
        data[540] = (byte) 48;
        data[541] = (byte) 3;
        data[542] = (byte) -4;
        data[543] = (byte) 122;
        data[544] = (byte) 56;
        data[545] = (byte) -89;
        data[546] = (byte) 61;
        data[547] = (byte) -83;
        data[548] = (byte) -124;
        data[549] = (byte) 45;
        data[550] = (byte) 43;
        data[551] = (byte) 122;
        data[552] = (byte) -30;
        data[553] = (byte) -125;
        data[554] = (byte) -109;
        data[555] = (byte) -38;
        data[556] = (byte) 114;
        data[557] = (byte) 40;
        data[558] = (byte) -77;
        data[559] = (byte) 84;
        data[560] = (byte) 84;
        data[561] = (byte) -94;
        data[562] = (byte) 14;
        data[563] = (byte) -96;
        data[564] = (byte) -89;
        data[565] = (byte) -17;
        data[566] = (byte) -53;
        data[567] = (byte) 23;
        data[568] = (byte) -44;
        data[569] = (byte) -68;
        data[570] = (byte) 33;
        data[571] = (byte) -75;
        data[572] = (byte) 90;
        data[573] = (byte) 71;
        data[574] = (byte) 73;
        data[575] = (byte) -12;
        data[576] = (byte) 69;
        data[577] = (byte) -24;
        data[578] = (byte) -117;
        data[579] = (byte) -38;
        data[580] = (byte) -86;
        data[581] = (byte) 22;
        data[582] = (byte) -66;
        data[583] = (byte) -96;
        data[584] = (byte) -22;
        data[585] = (byte) 104;
        data[586] = (byte) 79;
        data[587] = (byte) 87;
        data[588] = (byte) 61;
        data[589] = (byte) -91;
        data[590] = (byte) -100;
        data[591] = (byte) 3;
        data[592] = (byte) 62;
        data[593] = (byte) -126;
        data[594] = (byte) -18;
        data[595] = (byte) -119;
        data[596] = (byte) 40;
        data[597] = (byte) -92;
        data[598] = (byte) -38;
        data[599] = (byte) -78;
        data[600] = (byte) 1;
        data[601] = (byte) -121;
        data[602] = (byte) -22;
        data[603] = (byte) 20;
        data[604] = (byte) -106;
        data[605] = (byte) -6;
        data[606] = (byte) 38;
        data[607] = (byte) -89;
        data[608] = (byte) 100;
        data[609] = (byte) 5;
        data[610] = (byte) -4;
        data[611] = (byte) 76;
        data[612] = (byte) -92;
        data[613] = (byte) 31;
        data[614] = (byte) 38;
        data[615] = (byte) -123;
        data[616] = (byte) 79;
        data[617] = (byte) -2;
        data[618] = (byte) 27;
        data[619] = (byte) -77;
        data[620] = (byte) -60;
        data[621] = (byte) 64;
        data[622] = (byte) -108;
        data[623] = (byte) 126;
        data[624] = (byte) 98;
        data[625] = (byte) -89;
        data[626] = (byte) 12;
        data[627] = (byte) 80;
        data[628] = (byte) 125;
        data[629] = (byte) 13;
        data[630] = (byte) 73;
        data[631] = (byte) 68;
        data[632] = (byte) -84;
        data[633] = (byte) 11;
        data[634] = (byte) 28;
        data[635] = (byte) 104;
        data[636] = (byte) -94;
        data[637] = (byte) -42;
        data[638] = (byte) 107;
        data[639] = (byte) -91;
        data[640] = (byte) -22;
        data[641] = (byte) -124;
        data[642] = (byte) -108;
        data[643] = (byte) 44;
        data[644] = (byte) -117;
        data[645] = (byte) -103;
        data[646] = (byte) 3;
        data[647] = (byte) -97;
        data[648] = (byte) -78;
        data[649] = (byte) -114;
        data[650] = (byte) 76;
        data[651] = (byte) -51;
        data[652] = (byte) -16;
        data[653] = (byte) -119;
        data[654] = (byte) -14;
        data[655] = (byte) -120;
        data[656] = (byte) 86;
        data[657] = (byte) -108;
        data[658] = (byte) 127;
        data[659] = (byte) -1;
        data[660] = (byte) -65;
        data[661] = (byte) -49;
        data[662] = (byte) 94;
        data[663] = (byte) -118;
        data[664] = (byte) 96;
        data[665] = (byte) 41;
        data[666] = (byte) -49;
        data[667] = (byte) -81;
        data[668] = (byte) -29;
        data[669] = (byte) 125;
        data[670] = (byte) -27;
        data[671] = (byte) -51;
        data[672] = (byte) -127;
        data[673] = (byte) -39;
        data[674] = (byte) 64;
        data[675] = (byte) 80;
        data[676] = (byte) -128;
        data[677] = (byte) -8;
        data[678] = (byte) 21;
        data[679] = (byte) -111;
        data[680] = (byte) -103;
        data[681] = (byte) -24;
        data[682] = (byte) 37;
        data[683] = (byte) 119;
        data[684] = (byte) -106;
        data[685] = (byte) 116;
        data[686] = (byte) 30;
        data[687] = (byte) 5;
        data[688] = (byte) -7;
        data[689] = (byte) 113;
        data[690] = (byte) -127;
        data[691] = (byte) -67;
        data[692] = (byte) -109;
        data[693] = (byte) -92;
        data[694] = (byte) -59;
        data[695] = (byte) -9;
        data[696] = (byte) -109;
        data[697] = (byte) 113;
        data[698] = (byte) 57;
        data[699] = (byte) -63;
        data[700] = (byte) -36;
        data[701] = (byte) 78;
        data[702] = (byte) -29;
        data[703] = (byte) 56;
        data[704] = (byte) 68;
        data[705] = (byte) 13;
        data[706] = (byte) 87;
        data[707] = (byte) -86;
        data[708] = (byte) -52;
        data[709] = (byte) 6;
        data[710] = (byte) 26;
        data[711] = (byte) -111;
        data[712] = (byte) 90;
        data[713] = (byte) 100;
        data[714] = (byte) -123;
        data[715] = (byte) 86;
        data[716] = (byte) 118;
        data[717] = (byte) 44;
        data[718] = (byte) 40;
        data[719] = (byte) 74;
        data[720] = (byte) -8;
        data[721] = (byte) -4;
        data[722] = (byte) -94;
        data[723] = (byte) -102;
        data[724] = (byte) 34;
        data[725] = (byte) -69;
        data[726] = (byte) 29;
        data[727] = (byte) -48;
        data[728] = (byte) 66;
        data[729] = (byte) 98;
        data[730] = (byte) -33;
        data[731] = (byte) -67;
        data[732] = (byte) 76;
        data[733] = (byte) 99;
        data[734] = (byte) -103;
        data[735] = (byte) 74;
        data[736] = (byte) 91;
        data[737] = (byte) 33;
        data[738] = (byte) 4;
        data[739] = (byte) 18;
        data[740] = (byte) 72;
        data[741] = (byte) 90;
        data[742] = (byte) 68;
        data[743] = (byte) -78;
        data[744] = (byte) 60;
        data[745] = (byte) 0;
        data[746] = (byte) -39;
        data[747] = (byte) -8;
        data[748] = (byte) 97;
        data[749] = (byte) -11;
        data[750] = (byte) 8;
        data[751] = (byte) -123;
        data[752] = (byte) -98;
        data[753] = (byte) 42;
        data[754] = (byte) 77;
        data[755] = (byte) -83;
        data[756] = (byte) 58;
        data[757] = (byte) 13;
        data[758] = (byte) 58;
        data[759] = (byte) 96;
        data[760] = (byte) -77;
        data[761] = (byte) -65;
        data[762] = (byte) -45;
        data[763] = (byte) 81;
        data[764] = (byte) -11;
        data[765] = (byte) -52;
        data[766] = (byte) 90;
        data[767] = (byte) 124;
        data[768] = (byte) 8;
        data[769] = (byte) 71;
        data[770] = (byte) -68;
        data[771] = (byte) 60;
        data[772] = (byte) -83;
        data[773] = (byte) -109;
        data[774] = (byte) -1;
        data[775] = (byte) -72;
        data[776] = (byte) 48;
        data[777] = (byte) -92;
        data[778] = (byte) 18;
        data[779] = (byte) 55;
        data[780] = (byte) 19;
        data[781] = (byte) -84;
        data[782] = (byte) 58;
        data[783] = (byte) -4;
        data[784] = (byte) 124;
        data[785] = (byte) 121;
        data[786] = (byte) 22;
        data[787] = (byte) -56;
        data[788] = (byte) 49;
        data[789] = (byte) 23;
        data[790] = (byte) -24;
        data[791] = (byte) -113;
        data[792] = (byte) -39;
        data[793] = (byte) 120;
        data[794] = (byte) 97;
        data[795] = (byte) -83;
        data[796] = (byte) 63;
        data[797] = (byte) -2;
        data[798] = (byte) -30;
        data[799] = (byte) -112;
        data[800] = (byte) 9;
        data[801] = (byte) -48;
        data[802] = (byte) 113;
        data[803] = (byte) -109;
        data[804] = (byte) -127;
        data[805] = (byte) -105;
        data[806] = (byte) -49;
        data[807] = (byte) -57;
        data[808] = (byte) -25;
        data[809] = (byte) -10;
        data[810] = (byte) 117;
        data[811] = (byte) -125;
        data[812] = (byte) 65;
        data[813] = (byte) -58;
        data[814] = (byte) -104;
        data[815] = (byte) 72;
        data[816] = (byte) -38;
        data[817] = (byte) 47;
        data[818] = (byte) -114;
        data[819] = (byte) -50;
        data[820] = (byte) 74;
        data[821] = (byte) 44;
        data[822] = (byte) 85;
        data[823] = (byte) 114;
        data[824] = (byte) -9;
        data[825] = (byte) -117;
        data[826] = (byte) 12;
        data[827] = (byte) 78;
        data[828] = (byte) 97;
        data[829] = (byte) 99;
        data[830] = (byte) 102;
        data[831] = (byte) -50;
        data[832] = (byte) -25;
        data[833] = (byte) -6;
        data[834] = (byte) -26;
        data[835] = (byte) 1;
        data[836] = (byte) -49;
        data[837] = (byte) -89;
        data[838] = (byte) 94;
        data[839] = (byte) 44;
        data[840] = (byte) -12;
        data[841] = (byte) 35;
        data[842] = (byte) 66;
        data[843] = (byte) 8;
        data[844] = (byte) 103;
        data[845] = (byte) -58;
        data[846] = (byte) -31;
        data[847] = (byte) 32;
        data[848] = (byte) -55;
        data[849] = (byte) -87;
        data[850] = (byte) -29;
        data[851] = (byte) -88;
        data[852] = (byte) -63;
        data[853] = (byte) -64;
        data[854] = (byte) 93;
        data[855] = (byte) 11;
        data[856] = (byte) -35;
        data[857] = (byte) 34;
        data[858] = (byte) 66;
        data[859] = (byte) -12;
        data[860] = (byte) -101;
        data[861] = (byte) -59;
        data[862] = (byte) -53;
        data[863] = (byte) 61;
        data[864] = (byte) 114;
        data[865] = (byte) -8;
        data[866] = (byte) 25;
        data[867] = (byte) -94;
        data[868] = (byte) 48;
        data[869] = (byte) -50;
        data[870] = (byte) -85;
        data[871] = (byte) -19;
        data[872] = (byte) -7;
        data[873] = (byte) 64;
        data[874] = (byte) -22;
        data[875] = (byte) 19;
        data[876] = (byte) -106;
        data[877] = (byte) -22;
        data[878] = (byte) 71;
        data[879] = (byte) -116;
        data[880] = (byte) 49;
        data[881] = (byte) 54;
        data[882] = (byte) -84;
        data[883] = (byte) -15;
        data[884] = (byte) 54;
        data[885] = (byte) 48;
        data[886] = (byte) -3;
        data[887] = (byte) -53;
        data[888] = (byte) -14;
        data[889] = (byte) 95;
        data[890] = (byte) 90;
        data[891] = (byte) -31;
        data[892] = (byte) 52;
        data[893] = (byte) -36;
        data[894] = (byte) -94;
        data[895] = (byte) 6;
        data[896] = (byte) -45;
        data[897] = (byte) -55;
        data[898] = (byte) -5;
        data[899] = (byte) 95;
        data[900] = (byte) 65;
        data[901] = (byte) -4;
        data[902] = (byte) -67;
        data[903] = (byte) 90;
        data[904] = (byte) -111;
        data[905] = (byte) 120;
        data[906] = (byte) 121;
        data[907] = (byte) -120;
        data[908] = (byte) -31;
        data[909] = (byte) 107;
        data[910] = (byte) 21;
        data[911] = (byte) 63;
        data[912] = (byte) 76;
        data[913] = (byte) 38;
        data[914] = (byte) 46;
        data[915] = (byte) 110;
        data[916] = (byte) -104;
        data[917] = (byte) -102;
        data[918] = (byte) -7;
        data[919] = (byte) -48;
        data[920] = (byte) -94;
        data[921] = (byte) -21;
        data[922] = (byte) 16;
        data[923] = (byte) -73;
        data[924] = (byte) 50;
        data[925] = (byte) 48;
        data[926] = (byte) 36;
        data[927] = (byte) 20;
        data[928] = (byte) -17;
        data[929] = (byte) -101;
        data[930] = (byte) -29;
        data[931] = (byte) -66;
        data[932] = (byte) -124;
        data[933] = (byte) -29;
        data[934] = (byte) -14;
        data[935] = (byte) -113;
        data[936] = (byte) 103;
        data[937] = (byte) -100;
        data[938] = (byte) -80;
        data[939] = (byte) -19;
        data[940] = (byte) -119;
        data[941] = (byte) 59;
        data[942] = (byte) -110;
        data[943] = (byte) 64;
        data[944] = (byte) 125;
        data[945] = (byte) -47;
        data[946] = (byte) -6;
        data[947] = (byte) 92;
        data[948] = (byte) -22;
        data[949] = (byte) -73;
        data[950] = (byte) 26;
        data[951] = (byte) 54;
        data[952] = (byte) -59;
        data[953] = (byte) 17;
        data[954] = (byte) 47;
        data[955] = (byte) 56;
        data[956] = (byte) -120;
        data[957] = (byte) 77;
        data[958] = (byte) -103;
        data[959] = (byte) -98;
        data[960] = (byte) 9;
        data[961] = (byte) 25;
        data[962] = (byte) -76;
        data[963] = (byte) 115;
        data[964] = (byte) 127;
        data[965] = (byte) 73;
        data[966] = (byte) 93;
        data[967] = (byte) 4;
        data[968] = (byte) 107;
        data[969] = (byte) 32;
        data[970] = (byte) 39;
        data[971] = (byte) 92;
        data[972] = (byte) -53;
        data[973] = (byte) 25;
        data[974] = (byte) 70;
        data[975] = (byte) -83;
        data[976] = (byte) -9;
        data[977] = (byte) -106;
        data[978] = (byte) -106;
        data[979] = (byte) -91;
        data[980] = (byte) -69;
        data[981] = (byte) -67;
        data[982] = (byte) 76;
        data[983] = (byte) 53;
        data[984] = (byte) 47;
        data[985] = (byte) -67;
        data[986] = (byte) -105;
        data[987] = (byte) 30;
        data[988] = (byte) -109;
        data[989] = (byte) -123;
        data[990] = (byte) -94;
        data[991] = (byte) -71;
        data[992] = (byte) -128;
        data[993] = (byte) -57;
        data[994] = (byte) -29;
        data[995] = (byte) 125;
        data[996] = (byte) 79;
        data[997] = (byte) -93;
        data[998] = (byte) -36;
        data[999] = (byte) 24;
        data[1000] = (byte) 2;
        data[1001] = (byte) 4;
        data[1002] = (byte) -47;
        data[1003] = (byte) 27;
        data[1004] = (byte) -57;
        data[1005] = (byte) 101;
        data[1006] = (byte) 83;
        data[1007] = (byte) 30;
        data[1008] = (byte) 27;
        data[1009] = (byte) -52;
        data[1010] = (byte) 84;
        data[1011] = (byte) -2;
        data[1012] = (byte) 46;
        data[1013] = (byte) 15;
        data[1014] = (byte) -34;
        data[1015] = (byte) -40;
        data[1016] = (byte) 64;
        data[1017] = (byte) -78;
        data[1018] = (byte) 41;
        data[1019] = (byte) 102;
        data[1020] = (byte) -63;
        data[1021] = (byte) -74;
        data[1022] = (byte) 89;
        data[1023] = (byte) 51;
        data[1024] = (byte) -76;
        data[1025] = (byte) 25;
        data[1026] = (byte) 24;
        data[1027] = (byte) 9;
        data[1028] = (byte) -98;
        data[1029] = (byte) -40;
        data[1030] = (byte) -96;
        data[1031] = (byte) 18;
        data[1032] = (byte) 23;
        data[1033] = (byte) 83;
        data[1034] = (byte) -87;
        data[1035] = (byte) -98;
        data[1036] = (byte) 24;
        data[1037] = (byte) 109;
        data[1038] = (byte) 46;
        data[1039] = (byte) 14;
        data[1040] = (byte) 78;
        data[1041] = (byte) 88;
        data[1042] = (byte) 72;
        data[1043] = (byte) 22;
        data[1044] = (byte) 120;
        data[1045] = (byte) 107;
        data[1046] = (byte) -98;
        data[1047] = (byte) 21;
        data[1048] = (byte) 88;
        data[1049] = (byte) 115;
        data[1050] = (byte) 17;
        data[1051] = (byte) 20;
        data[1052] = (byte) -59;
        data[1053] = (byte) 47;
        data[1054] = (byte) -32;
        data[1055] = (byte) -128;
        data[1056] = (byte) -104;
        data[1057] = (byte) -35;
        data[1058] = (byte) 53;
        data[1059] = (byte) 73;
        data[1060] = (byte) 72;
        data[1061] = (byte) -115;
        data[1062] = (byte) -34;
        data[1063] = (byte) -126;
        data[1064] = (byte) 109;
        data[1065] = (byte) -8;
        data[1066] = (byte) -46;
        data[1067] = (byte) -98;
        data[1068] = (byte) 27;
        data[1069] = (byte) 89;
        data[1070] = (byte) -8;
        data[1071] = (byte) -123;
        data[1072] = (byte) 55;
        data[1073] = (byte) -10;
        data[1074] = (byte) 85;
        data[1075] = (byte) -77;
        data[1076] = (byte) -7;
        data[1077] = (byte) 58;
        data[1078] = (byte) 13;
        data[1079] = (byte) -43;
        data[1080] = (byte) 9;
        data[1081] = (byte) -119;
        data[1082] = (byte) 48;
        data[1083] = (byte) 66;
        data[1084] = (byte) 1;
        data[1085] = (byte) -94;
        data[1086] = (byte) 91;
        data[1087] = (byte) 78;
        data[1088] = (byte) 5;
        data[1089] = (byte) -85;
        data[1090] = (byte) 23;
        data[1091] = (byte) -23;
        data[1092] = (byte) -105;
        data[1093] = (byte) -94;
        data[1094] = (byte) -123;
        data[1095] = (byte) -33;
        data[1096] = (byte) 23;
        data[1097] = (byte) 41;
        data[1098] = (byte) 20;
        data[1099] = (byte) 89;
        data[1100] = (byte) 51;
        data[1101] = (byte) 4;
        data[1102] = (byte) 22;
        data[1103] = (byte) -63;
        data[1104] = (byte) -68;
        data[1105] = (byte) 68;
        data[1106] = (byte) 29;
        data[1107] = (byte) 15;
        data[1108] = (byte) -46;
        data[1109] = (byte) -7;
        data[1110] = (byte) 33;
        data[1111] = (byte) -71;
        data[1112] = (byte) 102;
        data[1113] = (byte) 28;
        data[1114] = (byte) -113;
        data[1115] = (byte) -13;
        data[1116] = (byte) -16;
        data[1117] = (byte) -109;
        data[1118] = (byte) -10;
        data[1119] = (byte) -9;
        data[1120] = (byte) 110;
        data[1121] = (byte) -76;
        data[1122] = (byte) -26;
        data[1123] = (byte) 56;
        data[1124] = (byte) -101;
        data[1125] = (byte) -55;
        data[1126] = (byte) 3;
        data[1127] = (byte) -108;
        data[1128] = (byte) 69;
        data[1129] = (byte) -102;
        data[1130] = (byte) 75;
        data[1131] = (byte) -103;
        data[1132] = (byte) -89;
        data[1133] = (byte) 21;
        data[1134] = (byte) 113;
        data[1135] = (byte) 79;
        data[1136] = (byte) 96;
        data[1137] = (byte) 44;
        data[1138] = (byte) -98;
        data[1139] = (byte) 10;
        data[1140] = (byte) 54;
        data[1141] = (byte) -41;
        data[1142] = (byte) -1;
        data[1143] = (byte) 47;
        data[1144] = (byte) -32;
        data[1145] = (byte) 43;
        data[1146] = (byte) 26;
        data[1147] = (byte) 42;
        data[1148] = (byte) -106;
        data[1149] = (byte) -51;
        data[1150] = (byte) 76;
        data[1151] = (byte) 105;
        data[1152] = (byte) 57;
        data[1153] = (byte) -46;
        data[1154] = (byte) -98;
        data[1155] = (byte) 64;
        data[1156] = (byte) -121;
        data[1157] = (byte) -85;
        data[1158] = (byte) -36;
        data[1159] = (byte) -59;
        data[1160] = (byte) 10;
        data[1161] = (byte) 52;
        data[1162] = (byte) -46;
        data[1163] = (byte) 84;
        data[1164] = (byte) 26;
        data[1165] = (byte) 77;
        data[1166] = (byte) -4;
        data[1167] = (byte) -47;
        data[1168] = (byte) -85;
        data[1169] = (byte) 10;
        data[1170] = (byte) -112;
        data[1171] = (byte) -80;
        data[1172] = (byte) 24;
        data[1173] = (byte) -68;
        data[1174] = (byte) 100;
        data[1175] = (byte) -24;
        data[1176] = (byte) -116;
        data[1177] = (byte) 59;
        data[1178] = (byte) 47;
        data[1179] = (byte) 6;
        data[1180] = (byte) 107;
        data[1181] = (byte) -44;
        data[1182] = (byte) 0;
        data[1183] = (byte) 85;
        data[1184] = (byte) -112;
        data[1185] = (byte) 99;
        data[1186] = (byte) 8;
        data[1187] = (byte) 27;
        data[1188] = (byte) 53;
        data[1189] = (byte) 93;
        data[1190] = (byte) -32;
        data[1191] = (byte) 1;
        data[1192] = (byte) -33;
        data[1193] = (byte) 69;
        data[1194] = (byte) -73;
        data[1195] = (byte) 50;
        data[1196] = (byte) 80;
        data[1197] = (byte) 73;
        data[1198] = (byte) -69;
        data[1199] = (byte) 73;
        data[1200] = (byte) 63;
        data[1201] = (byte) -128;
        data[1202] = (byte) 95;
        data[1203] = (byte) 9;
        data[1204] = (byte) -16;
        data[1205] = (byte) -60;
        data[1206] = (byte) -101;
        data[1207] = (byte) -1;
        data[1208] = (byte) -32;
        data[1209] = (byte) 68;
        data[1210] = (byte) -11;
        data[1211] = (byte) 19;
        data[1212] = (byte) -76;
        data[1213] = (byte) -101;
        data[1214] = (byte) -120;
        data[1215] = (byte) -58;
        data[1216] = (byte) -100;
        data[1217] = (byte) -9;
        data[1218] = (byte) 7;
        data[1219] = (byte) 112;
        data[1220] = (byte) -47;
        data[1221] = (byte) 106;
        data[1222] = (byte) -20;
        data[1223] = (byte) 99;
        data[1224] = (byte) 15;
        data[1225] = (byte) -60;
        data[1226] = (byte) 126;
        data[1227] = (byte) 56;
        data[1228] = (byte) 76;
        data[1229] = (byte) -66;
        data[1230] = (byte) 29;
        data[1231] = (byte) 48;
        data[1232] = (byte) 49;
        data[1233] = (byte) -82;
        data[1234] = (byte) 83;
        data[1235] = (byte) -28;
        data[1236] = (byte) 0;
        data[1237] = (byte) 51;
        data[1238] = (byte) -2;
        data[1239] = (byte) -29;
        data[1240] = (byte) 53;
        data[1241] = (byte) 63;
        data[1242] = (byte) -71;
        data[1243] = (byte) 122;
        data[1244] = (byte) -56;
        data[1245] = (byte) -85;
        data[1246] = (byte) -51;
        data[1247] = (byte) 30;
        data[1248] = (byte) -117;
        data[1249] = (byte) 107;
        data[1250] = (byte) 87;
        data[1251] = (byte) 27;
        data[1252] = (byte) -116;
        data[1253] = (byte) 82;
        data[1254] = (byte) 0;
        data[1255] = (byte) -59;
        data[1256] = (byte) -112;
        data[1257] = (byte) 118;
        data[1258] = (byte) 14;
        data[1259] = (byte) 64;
        data[1260] = (byte) -112;
        data[1261] = (byte) 115;
        data[1262] = (byte) 49;
        data[1263] = (byte) 40;
        data[1264] = (byte) -123;
        data[1265] = (byte) 81;
        data[1266] = (byte) 125;
        data[1267] = (byte) 42;
        data[1268] = (byte) -71;
        data[1269] = (byte) 19;
        data[1270] = (byte) 125;
        data[1271] = (byte) 4;
        data[1272] = (byte) -21;
        data[1273] = (byte) 45;
        data[1274] = (byte) 33;
        data[1275] = (byte) -36;
        data[1276] = (byte) 37;
        data[1277] = (byte) -94;
        data[1278] = (byte) 12;
        data[1279] = (byte) -59;
        data[1280] = (byte) 20;
        data[1281] = (byte) 61;
        data[1282] = (byte) -58;
        data[1283] = (byte) 89;
        data[1284] = (byte) 113;
        data[1285] = (byte) 43;
        data[1286] = (byte) -80;
        data[1287] = (byte) -37;
        data[1288] = (byte) -116;
        data[1289] = (byte) -104;
        data[1290] = (byte) -105;
        data[1291] = (byte) 46;
        data[1292] = (byte) -3;
        data[1293] = (byte) -35;
        data[1294] = (byte) 45;
        data[1295] = (byte) 112;
        data[1296] = (byte) -113;
        data[1297] = (byte) -16;
        data[1298] = (byte) -18;
        data[1299] = (byte) 15;
        data[1300] = (byte) -86;
        data[1301] = (byte) -12;
        data[1302] = (byte) 84;
        data[1303] = (byte) 111;
        data[1304] = (byte) -82;
        data[1305] = (byte) -73;
        data[1306] = (byte) -94;
        data[1307] = (byte) -95;
        data[1308] = (byte) -74;
        data[1309] = (byte) 7;
        data[1310] = (byte) -119;
        data[1311] = (byte) -70;
        data[1312] = (byte) -94;
        data[1313] = (byte) -104;
        data[1314] = (byte) 103;
        data[1315] = (byte) 110;
        data[1316] = (byte) -84;
        data[1317] = (byte) -68;
        data[1318] = (byte) -106;
        data[1319] = (byte) 110;
        data[1320] = (byte) -56;
        data[1321] = (byte) 70;
        data[1322] = (byte) -98;
        data[1323] = (byte) 113;
        data[1324] = (byte) -93;
        data[1325] = (byte) -33;
        data[1326] = (byte) -44;
        data[1327] = (byte) 35;
        data[1328] = (byte) -102;
        data[1329] = (byte) 87;
        data[1330] = (byte) -56;
        data[1331] = (byte) 95;
        data[1332] = (byte) 10;
        data[1333] = (byte) 3;
        data[1334] = (byte) 7;
        data[1335] = (byte) 37;
        data[1336] = (byte) -82;
        data[1337] = (byte) 37;
        data[1338] = (byte) -127;
        data[1339] = (byte) -50;
        data[1340] = (byte) -61;
        data[1341] = (byte) -87;
        data[1342] = (byte) 95;
        data[1343] = (byte) 125;
        data[1344] = (byte) 60;
        data[1345] = (byte) 113;
        data[1346] = (byte) 41;
        data[1347] = (byte) 40;
        data[1348] = (byte) -22;
        data[1349] = (byte) -25;
        data[1350] = (byte) 104;
        data[1351] = (byte) -124;
        data[1352] = (byte) 78;
        data[1353] = (byte) -126;
        data[1354] = (byte) 85;
        data[1355] = (byte) -62;
        data[1356] = (byte) -64;
        data[1357] = (byte) 110;
        data[1358] = (byte) -121;
        data[1359] = (byte) 127;
        data[1360] = (byte) -122;
        data[1361] = (byte) -3;
        data[1362] = (byte) -76;
        data[1363] = (byte) 21;
        data[1364] = (byte) -60;
        data[1365] = (byte) 1;
        data[1366] = (byte) -115;
        data[1367] = (byte) -36;
        data[1368] = (byte) 112;
        data[1369] = (byte) -107;
        data[1370] = (byte) 80;
        data[1371] = (byte) 40;
        data[1372] = (byte) -58;
        data[1373] = (byte) -31;
        data[1374] = (byte) 72;
        data[1375] = (byte) 32;
        data[1376] = (byte) 109;
        data[1377] = (byte) 114;
        data[1378] = (byte) -75;
        data[1379] = (byte) 66;
        data[1380] = (byte) 50;
        data[1381] = (byte) 11;
        data[1382] = (byte) -114;
        data[1383] = (byte) -5;
        data[1384] = (byte) -22;
        data[1385] = (byte) 26;
        data[1386] = (byte) 7;
        data[1387] = (byte) -42;
        data[1388] = (byte) 84;
        data[1389] = (byte) -84;
        data[1390] = (byte) 34;
        data[1391] = (byte) 67;
        data[1392] = (byte) -23;
        data[1393] = (byte) -42;
        data[1394] = (byte) -28;
        data[1395] = (byte) -43;
        data[1396] = (byte) -109;
        data[1397] = (byte) -67;
        data[1398] = (byte) -18;
        data[1399] = (byte) -58;
        data[1400] = (byte) 85;
        data[1401] = (byte) 110;
        data[1402] = (byte) -19;
        data[1403] = (byte) 54;
        data[1404] = (byte) -5;
        data[1405] = (byte) -45;
        data[1406] = (byte) -8;
        data[1407] = (byte) 53;
        data[1408] = (byte) -117;
        data[1409] = (byte) 16;
        data[1410] = (byte) 88;
        data[1411] = (byte) -86;
        data[1412] = (byte) -91;
        data[1413] = (byte) 2;
        data[1414] = (byte) 19;
        data[1415] = (byte) -4;
        data[1416] = (byte) 19;
        data[1417] = (byte) -96;
        data[1418] = (byte) 47;
        data[1419] = (byte) 52;
        data[1420] = (byte) -94;
        data[1421] = (byte) -104;
        data[1422] = (byte) -98;
        data[1423] = (byte) -57;
        data[1424] = (byte) 37;
        data[1425] = (byte) -60;
        data[1426] = (byte) 10;
        data[1427] = (byte) 23;
        data[1428] = (byte) -2;
        data[1429] = (byte) 13;
        data[1430] = (byte) 104;
        data[1431] = (byte) -77;
        data[1432] = (byte) -27;
        data[1433] = (byte) 2;
        data[1434] = (byte) 55;
        data[1435] = (byte) -1;
        data[1436] = (byte) -85;
        data[1437] = (byte) -77;
        data[1438] = (byte) 89;
        data[1439] = (byte) 75;
        data[1440] = (byte) 27;
        data[1441] = (byte) -57;
        data[1442] = (byte) -63;
        data[1443] = (byte) 104;
        data[1444] = (byte) -27;
        data[1445] = (byte) 28;
        data[1446] = (byte) 14;
        data[1447] = (byte) 89;
        data[1448] = (byte) -115;
        data[1449] = (byte) 7;
        data[1450] = (byte) 78;
        data[1451] = (byte) -97;
        data[1452] = (byte) 67;
        data[1453] = (byte) 13;
        data[1454] = (byte) 0;
        data[1455] = (byte) 28;
        data[1456] = (byte) -39;
        data[1457] = (byte) -34;
        data[1458] = (byte) -86;
        data[1459] = (byte) 118;
        data[1460] = (byte) -23;
        data[1461] = (byte) -89;
        data[1462] = (byte) -85;
        data[1463] = (byte) -127;
        data[1464] = (byte) 124;
        data[1465] = (byte) 6;
        data[1466] = (byte) -4;
        data[1467] = (byte) -75;
        data[1468] = (byte) -102;
        data[1469] = (byte) 68;
        data[1470] = (byte) -114;
        data[1471] = (byte) 46;
        data[1472] = (byte) 69;
        data[1473] = (byte) 2;
        data[1474] = (byte) 78;
        data[1475] = (byte) 75;
        data[1476] = (byte) -37;
        data[1477] = (byte) -67;
        data[1478] = (byte) -48;
        data[1479] = (byte) -95;
        data[1480] = (byte) -125;
        data[1481] = (byte) 16;
        data[1482] = (byte) 86;
        data[1483] = (byte) -69;
        data[1484] = (byte) 1;
        data[1485] = (byte) -87;
        data[1486] = (byte) -38;
        data[1487] = (byte) 76;
        data[1488] = (byte) 103;
        data[1489] = (byte) -84;
        data[1490] = (byte) -39;
        data[1491] = (byte) 92;
        data[1492] = (byte) -36;
        data[1493] = (byte) -105;
        data[1494] = (byte) -83;
        data[1495] = (byte) -60;
        data[1496] = (byte) -111;
        data[1497] = (byte) 123;
        data[1498] = (byte) -37;
        data[1499] = (byte) 16;
        data[1500] = (byte) -18;
        data[1501] = (byte) 48;
        data[1502] = (byte) -119;
        data[1503] = (byte) 4;
        data[1504] = (byte) -37;
        data[1505] = (byte) -2;
        data[1506] = (byte) 19;
        data[1507] = (byte) -68;
        data[1508] = (byte) -111;
        data[1509] = (byte) 58;
        data[1510] = (byte) 71;
        data[1511] = (byte) 80;
        data[1512] = (byte) 64;
        data[1513] = (byte) -49;
        data[1514] = (byte) 30;
        data[1515] = (byte) -51;
        data[1516] = (byte) 97;
        data[1517] = (byte) -56;
        data[1518] = (byte) -38;
        data[1519] = (byte) -110;
        data[1520] = (byte) 43;
        data[1521] = (byte) 4;
        data[1522] = (byte) 6;
        data[1523] = (byte) -22;
        data[1524] = (byte) 79;
        data[1525] = (byte) -109;
        data[1526] = (byte) -91;
        data[1527] = (byte) -78;
        data[1528] = (byte) 61;
        data[1529] = (byte) -24;
        data[1530] = (byte) -127;
        data[1531] = (byte) 122;
        data[1532] = (byte) 57;
        data[1533] = (byte) -92;
        data[1534] = (byte) -123;
        data[1535] = (byte) 110;
        data[1536] = (byte) -17;
        data[1537] = (byte) 92;
        data[1538] = (byte) 65;
        data[1539] = (byte) -44;
        data[1540] = (byte) 54;
        data[1541] = (byte) -125;
        data[1542] = (byte) -39;
        data[1543] = (byte) 45;
        data[1544] = (byte) -123;
        data[1545] = (byte) -96;
        data[1546] = (byte) 70;
        data[1547] = (byte) -85;
        data[1548] = (byte) -65;
        data[1549] = (byte) -120;
        data[1550] = (byte) -119;
        data[1551] = (byte) -102;
        data[1552] = (byte) -36;
        data[1553] = (byte) 85;
        data[1554] = (byte) -124;
        data[1555] = (byte) -45;
        data[1556] = (byte) 113;
        data[1557] = (byte) -126;
        data[1558] = (byte) -108;
        data[1559] = (byte) 65;
        data[1560] = (byte) -102;
        data[1561] = (byte) 99;
        data[1562] = (byte) -76;
        data[1563] = (byte) 6;
        data[1564] = (byte) 38;
        data[1565] = (byte) -118;
        data[1566] = (byte) 31;
        data[1567] = (byte) 16;
        data[1568] = (byte) 27;
        data[1569] = (byte) 32;
        data[1570] = (byte) -26;
        data[1571] = (byte) -87;
        data[1572] = (byte) -6;
    }


    /**
     * Counts how many lookupStrings paint has already decoded; it stops at 20, so each entry is
     * decoded exactly once.
     */
    private int decodedCount = 0;
    /**
     * Target length of one splash frame in milliseconds; run sleeps for whatever is left of it and
     * adds the full value to elapsedTime.
     */
    private int frameDelay;
    /**
     * Splash length in milliseconds; with a 64 ms frame, the loop in run lasts 2048 / 64 = 32
     * shown frames.
     */
    private long splashDuration;
    /**
     * Static so the integrityOk methods can subtract it. run only ever adds frameDelay to it
     * starting from 0, so with the constructor's values it ends at exactly 2048.
     */
    private static long elapsedTime;
    /**
     * The MIDlet given to the splash constructor; getScene, loadResources and startGame all read
     * it, and startGame casts it to RPGMIDlet.
     */
    private static MIDlet _mid;
    /**
     * Built from the decrypted blob by loadResources and drawn centred by paint during the splash.
     */
    private Image splashImage;

    /**
     * decryptData accepts a payload only when its first byte equals this value.
     */
    private byte cipherVersion = 2;

    /**
     * RC4 permutation of 0..255, built by initCipher and changed in place by every applyCipher
     * call.
     */
    private final byte[] cipherState = new byte[256];
    /**
     * RC4 indices carried between applyCipher calls, so a stream can be processed in several
     * pieces.
     */
    private int cipherI;
    private int cipherJ;

    /**
     * The five SHA-1 chaining words: resetDigest sets them, processBlock adds each block's result
     * to them and finishDigest writes them out.
     */
    private int digestH0;
    private int digestH1;
    private int digestH2;
    private int digestH3;
    private int digestH4;
    /**
     * Bits already folded in by processBlock; finishDigest adds the pending bytes to this total
     * for the length field.
     */
    private long digestBitCount;
    /**
     * Bytes waiting in digestBuffer that do not yet make a full 64-byte block.
     */
    private int digestBufferLength;
    /**
     * The pending partial block; it is null after finishDigest until the next resetDigest.
     */
    private byte[] digestBuffer;
    /**
     * The 80-word message schedule, reused by every processBlock call.
     */
    private int[] digestWords;

    /**
     * Startup progress shared by all instances. Below 1, openResource returns null, currentTime
     * returns 0 and getScene returns null; run raises it once the splash is over.
     */
    private static int stage;
    /**
     * Reference values that integrityOk14, 18 and 19 compare with hashString of the matching
     * lookup string minus elapsedTime.
     */
    private static int expectedHash14 = -116528721;
    private static int expectedHash18 = 19526;
    private static long expectedHash19 = -779149751;

   /**
    * Reads one monster record from /text/<recordId> through openResource, so it returns null
    * before stage reaches 1 or when the record is missing. The stream must follow this exact
    * order: two UTF strings, fifteen stat ints up to guardRate, two ints that are skipped, four
    * hit-area ints, three skill pairs, DROP_COUNT drop triples and a byte-counted list of immune
    * states. On an IOException the monster is still returned, holding whatever fields were read
    * before the failure.
    */
   public static CharacterStats loadMonster(int recordId, BattleSprite unit) {
       // instance must already point at a BattleCanvas, which both battle constructors set, or
       // this line throws.
       Class resourceClass = instance.getClass();
       String path = "/text/" + recordId;
       InputStream stream = openResource(resourceClass, path);
       if(stream == null) {
          return null;
       }

       DataInputStream input = new DataInputStream(stream);
       CharacterStats monster = new CharacterStats();

       try {
          monster.id = recordId;
          monster.name = input.readUTF();
          monster.imagePath = input.readUTF();
          // A loaded monster starts at full HP and MP, because one stored value sets both the
          // current and the maximum.
          monster.hp = monster.maxHp = input.readInt();
          monster.mp = monster.maxMp = input.readInt();
          monster.strength = input.readInt();
          monster.stamina = input.readInt();
          monster.speed = input.readInt();
          monster.wisdom = input.readInt();
          monster.accuracy = input.readInt();
          monster.level = input.readInt();
          monster.maxLevel = input.readInt();
          monster.exp = input.readInt();
          monster.expToNext = input.readInt();
          monster.gold = input.readInt();
          monster.evasion = input.readInt();
          monster.magicAttack = input.readInt();
          monster.guardRate = input.readInt();
          // Two ints sit between guardRate and the hit area; they are read only to keep the stream
          // aligned.
          input.readInt();
          input.readInt();
          // Hit area as four ints in record coordinates. The same array is stored on the unit, and
          // loadMonsters later adds baseX and baseY to it in place.
          int[] hitArea = new int[]{input.readInt(), input.readInt(), input.readInt(), input.readInt()};
          if(unit != null) {
             unit.hitBox = hitArea;
          }

          int skillCount = 0;

          // Three fixed skill slots of (id, rate); an id of -1 marks an empty slot, whose rate is
          // read and dropped. Ids are kept as Strings and rates as Integers in parallel vectors
          // that pickWeighted and chooseAction index together.
          for(int slot = 0; slot < 3; ++slot) {
             int skillId = input.readInt();
             int skillRate = input.readInt();
             if(skillId != -1) {
                monster.getSkillIds().addElement(String.valueOf(skillId));
                monster.getSkillRates().addElement(new Integer(skillRate));
                // The first filled slot becomes attackSkillId; chooseAction treats skill index 0
                // as a plain attack, so slot order matters.
                if(skillCount == 0) {
                   monster.attackSkillId = skillId;
                }

                ++skillCount;
             }
          }

          // Drop arrays are created only if CharacterStats did not already allocate them; every
          // slot is then overwritten from the stream.
          if(monster.dropItemIds == null) {
             monster.dropItemIds = new int[CharacterStats.DROP_COUNT];
          }

          if(monster.dropRates == null) {
             monster.dropRates = new int[CharacterStats.DROP_COUNT];
          }

          if(monster.dropSwitches == null) {
             monster.dropSwitches = new int[CharacterStats.DROP_COUNT];
          }

          // Each drop entry is (item id, rate out of 1000, switch); dropItems treats a switch of 0
          // as no condition and any other value v as switch v - 1.
          for(int dropIndex = 0; dropIndex < CharacterStats.DROP_COUNT; ++dropIndex) {
             monster.dropItemIds[dropIndex] = input.readInt();
             monster.dropRates[dropIndex] = input.readInt();
             monster.dropSwitches[dropIndex] = input.readInt();
          }

          // A signed byte: zero or a negative count leaves immuneStates as CharacterStats created
          // it, and at most 127 states can be listed.
          byte count = input.readByte();
          if(count > 0) {
             monster.immuneStates = new int[count];

             for(int index = 0; index < monster.immuneStates.length; ++index) {
                monster.immuneStates[index] = input.readInt();
             }

          }
       } catch (IOException e) {
          System.err.println("dis read int err!!");
          e.printStackTrace();
       }

       // The stream is closed whether or not the read succeeded; a failure to close is only
       // logged.
       try {
          input.close();
       } catch (IOException e) {
          e.printStackTrace();
       }

       return monster;
   }

   /**
    * Returns party standing points as flat x, y pairs, relative to baseX and baseY, for one to
    * three members. Any other count gets null, so loadPartyUnits needs a party of one to three.
    */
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
      // Starts the permutation as the identity 0..255 before the key mixes it.
      for(int index = 0; index < 256; ++index) {
          cipherState[index] = (byte) index;
      }

      int swapIndex = 0;

      for(int index = 0; index < 256; ++index) {
         // Java bytes are signed, but the & 255 brings the sum back into 0..255; for example 250 +
         // (-56) + 20 = 214, the same as the unsigned 250 + 200 + 20 = 470 taken modulo 256.
         swapIndex = swapIndex + cipherState[index] + key[index % key.length] & 255;
         byte tmpByteVal = cipherState[index];
         cipherState[index] = cipherState[swapIndex];
         cipherState[swapIndex] = tmpByteVal;
      }

      // Resets the stream position so the first applyCipher call starts at the beginning of the
      // keystream.
      cipherI = 0;
      cipherJ = 0;
   }

   /**
    * Folds the platform-encoded bytes of text from last to first: each step multiplies by 147 and
    * XORs in the signed byte, and int overflow simply wraps. For "1" the result is (147 * 147) ^
    * 49 = 21609 ^ 49 = 21592.
    */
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

   /**
    * Battle timers read the clock through this method, so before stage reaches 1 elapsed-time
    * tests, such as the 500 ms wait in updateBattle phase 5, keep seeing zero.
    */
   public static long currentTime() {
      return stage >= 1?System.currentTimeMillis():0L;
   }

   /**
    * Opens a resource only once stage is at least 1. With a class it uses that class's lookup and
    * takes the path as given; with null it adds a leading "/" when one is missing, so the path is
    * absolute, and loads through String's class.
    */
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

   /**
    * Maps each char c at position p to (c - 1) ^ p, because - binds tighter than ^. For "ab" that
    * gives (97 - 1) ^ 0 = 96 and (98 - 1) ^ 1 = 96.
    */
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
      // Works on local copies of the indices and stores them back at the end, so processing a
      // stream in several calls gives the same bytes as one call.
      int i = cipherI;
      int j = cipherJ;

      for(int index = 0; index < length; ++index) {
         i = i + 1 & 255;
         j = j + cipherState[i] & 255;
         byte tmpByteVal = cipherState[i];
         cipherState[i] = cipherState[j];
         cipherState[j] = tmpByteVal;
         // Source and target can be different arrays with different offsets; decryptData writes
         // into a fresh array from index 0.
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
      // Clearing the counters lets the same object start a new hash; decryptData relies on this
      // between its two digests.
      this.digestBitCount = 0L;
      this.digestBufferLength = 0;
      this.digestH4 = -1009589776;
      // A new block buffer and schedule are allocated on every reset, because finishDigest drops
      // both once a digest is produced.
      this.digestBuffer = new byte[64];
      this.digestWords = new int[80];
   }

   /**
    * Writes the int most significant byte first, as both the SHA-1 length field and the digest
    * output require.
    */
   private static void writeBigEndianInt(byte[] buffer, int offset, int value) {
      buffer[offset] = (byte)(value >>> 24);
      buffer[offset + 1] = (byte)(value >>> 16);
      buffer[offset + 2] = (byte)(value >>> 8);
      buffer[offset + 3] = (byte)value;
   }

   // SHA-1 compression of one 64-byte block
   private void processBlock(byte[] block, int offset) {
      // Loads sixteen big-endian words. The first byte needs no mask, because shifting it left by
      // 24 pushes its sign-extended bits out of the int.
      int[] words = this.digestWords;
      int index = 0;
      while(index < 16) {
         words[index] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
         index++;
         offset += 4;
      }

      // Expands the schedule to 80 words, each the XOR of four earlier words rotated left by one
      // bit.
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
      // Four runs of twenty steps, each with its own mixing function and constant; the last two
      // constants are written as negative ints because they exceed Integer.MAX_VALUE.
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

      // Adds the block result to the chaining words; int overflow wraps, which gives the modular
      // addition the algorithm needs.
      this.digestH0 += a;
      this.digestH1 += b;
      this.digestH2 += c;
      this.digestH3 += d;
      this.digestH4 += e;
      // Counts the 512 bits of the block just processed; finishDigest uses the total for the
      // length field.
      this.digestBitCount += 512L;
   }

   // pads the pending block and writes the 20-byte digest
   private final void finishDigest(byte[] out, int offset) {
      // A null buffer means the digest was already finished, so a second call only writes the same
      // five words again.
      byte[] buffer = this.digestBuffer;
      if(buffer != null) {
         int position = this.digestBufferLength;
         // position << 3 turns pending bytes into bits; e.g. 3 pending bytes after two full blocks
         // give 1024 + 24 = 1048 bits.
         long bitCount = this.digestBitCount + (position << 3);
         // Appends the single 1 bit (0x80) that marks the end of the message.
         buffer[position++] = (byte) -128;
         // When fewer than 8 bytes are left for the length field, this block is zero-filled and
         // processed, and the length goes into one extra block.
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

         // The 64-bit bit count fills the last eight bytes, high word first.
         writeBigEndianInt(buffer, 56, (int)(bitCount >> 32));
         writeBigEndianInt(buffer, 60, (int)bitCount);
         this.processBlock(buffer, 0);
         // Dropping the buffers marks the digest as finished; resetDigest must run before the next
         // hash.
         this.digestBuffer = null;
         this.digestWords = null;
      }

      writeBigEndianInt(out, offset, this.digestH0);
      writeBigEndianInt(out, offset + 4, this.digestH1);
      writeBigEndianInt(out, offset + 8, this.digestH2);
      writeBigEndianInt(out, offset + 12, this.digestH3);
      writeBigEndianInt(out, offset + 16, this.digestH4);
   }

   /**
    * Returns a new 20-byte array holding the finished digest.
    */
   private final byte[] digest() {
      byte[] result = new byte[20];
      this.finishDigest(result, 0);
      return result;
   }

   /**
    * Feeds bytes into the hash: first tops up a partly filled buffer, then processes whole 64-byte
    * blocks straight from input, then keeps the remainder. For 100 bytes into an empty buffer, one
    * block is processed and 36 bytes wait.
    */
   private final void updateDigest(byte[] input, int offset, int length) {
      if(this.digestBufferLength > 0) {
         int free = 64 - this.digestBufferLength;
         // If the new bytes do not fill the buffer, nothing is processed here and the bytes are
         // appended by the copy at the end.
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

   /**
    * Returns the MIDlet's current Displayable, or null when none is set or stage is still below 1.
    */
   public static Displayable getScene() {
      return Display.getDisplay(_mid).getCurrent() == null?null:stage < 1?null:Display.getDisplay(_mid).getCurrent();
   }

   /**
    * Moves stage forward by one; run calls it once, after the splash loop.
    */
   private void advanceStage() {
      stage++;
   }

   /**
    * Inverse of writeBigEndianInt; every byte is masked so that sign extension cannot reach the
    * upper bits.
    */
   private static int readBigEndianInt(byte[] buffer, int offset) {
      return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
   }

   /**
    * Accepts a payload of at least 36 bytes whose first byte is cipherVersion. The RC4 key is the
    * SHA-1 of payload bytes 1..7 followed by key, and everything from byte 8 on is deciphered; its
    * last 20 bytes must equal the SHA-1 of the 8 header bytes plus the rest of the deciphered
    * data. The deciphered data then starts with a result size and a marker that must be -1, and
    * the bytes after those 8 are copied out. Any failed check throws IllegalArgumentException.
    */
   private byte[] decryptData(byte[] key, byte[] payload) {
      int length = payload.length;
      // 36 is the smallest valid length: 8 header bytes, 8 inner bytes for size and marker, and
      // the 20-byte checksum.
      if(length >= 36 && payload[0] == this.cipherVersion) {
         this.resetDigest();
         this.updateDigest(payload, 1, 7);
         this.updateDigest(key, 0, key.length);
         this.initCipher(this.digest());
         // plain holds the payload from byte 8 on, so its length is length - 8; a 136-byte payload
         // gives 128 bytes here.
         byte[] plain = new byte[length - 8];
         this.applyCipher(payload, 8, plain, 0, length - 8);
         this.resetDigest();
         this.updateDigest(payload, 0, 8);
         // The checksum covers plain up to length - 28, which is all of it except the final 20
         // bytes; for 136 bytes that is the first 108.
         this.updateDigest(plain, 0, length - 28);
         byte[] checksum = this.digest();

         for(int index = 0; index < 20; ++index) {
            if(checksum[index] != plain[length - 28 + index]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readBigEndianInt(plain, 0);
         int marker = readBigEndianInt(plain, 4);
         // size comes from the data itself. The copy below writes length - 36 bytes into it, 100
         // for a 136-byte payload, and arraycopy throws if size is smaller than that.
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

   /**
    * Builds a 16-byte key from the first 8 bytes of two strings passed through decodeString, then
    * decrypts the static data. Any exception, including a failed check, yields null.
    */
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

   /**
    * Decrypts the blob, turns its first 80 bytes into twenty lookup strings and the rest into the
    * splash image. Any failure, including a null result from decryptResource, ends the MIDlet
    * through notifyDestroyed.
    */
   private void loadResources() {
      try {
         data = this.decryptResource();
         int offset = 0;

         for(int index = 0; index < lookupStrings.length; ++index) {
            // Stores each int as decimal text instead of raw bytes; paint later passes these
            // strings through decodeString, one per call.
            lookupStrings[index] = new StringBuffer().append("")
                    .append((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255).toString();
            offset += 4;
         }

         // Bytes 80 to the end hold an encoded image; createImage throws on bad data, and the
         // catch below handles that the same way as a null image.
         this.splashImage = Image.createImage(data, 80, data.length - 80);
         // Releases the decrypted buffer once its contents have been copied out.
         data = null;
         if(this.splashImage == null) {
            _mid.notifyDestroyed();
         }
      } catch (Exception e) {
         data = null;
         _mid.notifyDestroyed();
      }
   }

   /**
    * Draws text with a one-pixel black outline: four black copies offset up, left, right and down,
    * then the white text on top. The Graphics colour is left at white.
    */
   private static final void DrawEffect(Graphics graphics, String message, int x, int y) {
        graphics.setColor(0x000000);
        graphics.drawString(message, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(message, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(message, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(message, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(message, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Hands over to the game proper; _mid must be an RPGMIDlet, since both calls go through a
     * cast.
     */
    public void startGame() throws Exception {
         ((RPGMIDlet) _mid).prepareGame();
         ((RPGMIDlet) _mid).launchGame();
    }

    private void tick() {
    }

    /**
     * Splash constructor: only midlet is used. Resources are decrypted before the canvas is shown,
     * so a failure destroys the MIDlet before anything is drawn; startThread must be called
     * separately to run the timer.
     */
    public BattleCanvas(MIDlet midlet, int runMode, int soundState, int menuState, int levelNo, int mapNo) {
        frameDelay = 64;
        splashDuration = 2048L;
        elapsedTime = 0L;
        _mid = midlet;
        loadResources();
        this.setFullScreenMode(true);
        // Shows the splash canvas at once; paint starts decoding lookup strings on its first
        // calls.
        Display.getDisplay(_mid).setCurrent(this);
    }

   /**
    * Splash timer loop on its own thread. Time advances only on frames where the canvas is shown,
    * by one frameDelay per frame whether or not the frame overran, so the splash lasts
    * splashDuration / frameDelay shown frames, not a wall-clock span.
    */
   public void run() {
      while(elapsedTime < splashDuration) {
         if(this.isShown()) {
            long startTime = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            int frameTime;
            // Sleeps only for what is left of the frame; a frame that took 20 ms sleeps 44 ms.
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

      // Raising stage here is what enables openResource and currentTime for the rest of the
      // program, so it must come before startGame.
      this.advanceStage();

      try {
         // Exceptions from the hand-over are swallowed, so a failed start leaves the splash canvas
         // on screen.
         this.startGame();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Starts run on a new thread; the constructor does not, so this call is needed for the splash
    * to end.
    */
   public void startThread() {
      new Thread(this).start();
   }

   /**
    * Draws only during the splash, while stage is below 1; after that this Canvas paints nothing.
    * Decoding one lookup string per call spreads the work over the first twenty paints.
    */
   public void paint(Graphics graphics) {
      if(stage < 1) {
         if(decodedCount < 20) {
            lookupStrings[decodedCount] = this.decodeString(lookupStrings[decodedCount]);
            ++decodedCount;
         }

         graphics.setColor(0);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         graphics.setColor(16777215);
         if(this.splashImage != null) {
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen.
            graphics.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
         }
      }

   }

    /**
     * Returns true when the stored value differs from hashString of lookup string 18 minus
     * elapsedTime, so its result depends on the splash having run and decoded that string.
     */
    public static boolean integrityOk18() {
        return expectedHash18 != hashString(lookupStrings[18]) - elapsedTime;
    }

    /**
     * Same comparison as integrityOk18, made against lookup string 14.
     */
    public static boolean integrityOk14() {
        return expectedHash14 != hashString(lookupStrings[14]) - elapsedTime;
    }

    /**
     * Same comparison against lookup string 19, with a long reference value.
     */
    public static boolean integrityOk19() {
        return expectedHash19 != hashString(lookupStrings[19]) - elapsedTime;
    }


    /**
     * Battle constructor for an unweighted troop list: picks one troop uniformly, clips drawing to
     * the 128 x 160 battle area and makes this the shared instance that loadMonster uses. Loading
     * itself waits for gameLoop.
     */
    public BattleCanvas(GameCanvas gameCanvas, Graphics graphics, int[] troops) {
        keyDelay = 0;
        highlightWidth = 73;
        highlightHeight = 16;
        areaWidth = 176;
        areaHeight = 18;
        itemsPerPage = 6;
        skillsPerPage = 3;
        won = true;
        loadingStep = 0;
        bufferWidth = 128;
        bufferHeight = 160;
        levelUpMessageIndex = 0;
        wipeoutTicks = 0;
        effectConfig = new int[9];
        this.gameCanvas = gameCanvas;
        this.graphics = graphics;
        // Drawing outside the 128 x 160 battle view is clipped until gameLoop restores the
        // full-canvas clip on exit.
        this.graphics.setClip(TitleScreen.offsetX, TitleScreen.offsetY, 128, 160);
        troopIds = troops;
        instance = this;
        // Overlay mode 2 makes drawOverlay paint the loading stripes while loadStep runs.
        overlayMode = 2;
        // nextInt() >>> 16 gives 0..65535, never negative, so the modulo is a valid index; with
        // three troops a value of 40000 picks index 1.
        monsterTeamNo = troopIds[(random.nextInt() >>> 16) % troopIds.length];
        initLayout();
    }

    /**
     * Weighted variant: troops, weights and switches are parallel arrays of equal length, and
     * pickWeightedId draws among the troops whose switch is on.
     */
    public BattleCanvas(GameCanvas gameCanvas, Graphics graphics, int[] troops, int[] weights, int[] switches) {
        keyDelay = 0;
        highlightWidth = 73;
        highlightHeight = 16;
        areaWidth = 176;
        areaHeight = 18;
        itemsPerPage = 6;
        skillsPerPage = 3;
        won = true;
        loadingStep = 0;
        bufferWidth = 128;
        bufferHeight = 160;
        levelUpMessageIndex = 0;
        wipeoutTicks = 0;
        effectConfig = new int[9];
        this.gameCanvas = gameCanvas;
        this.graphics = graphics;
        this.graphics.setClip(TitleScreen.offsetX, TitleScreen.offsetY, 128, 160);
        troopIds = troops;
        troopWeights = weights;
        troopSwitches = switches;
        instance = this;
        overlayMode = 2;
        monsterTeamNo = pickWeightedId();
        initLayout();
    }

    /**
     * Derives list geometry from the current font. The width of one label sets charWidth, which
     * decides the column count, and the column count then overrides the page sizes set in the
     * constructor: two items and two skills per page in one column, four items and three skills in
     * two.
     */
    private void initLayout() {
        charWidth = graphics.getFont().stringWidth(TextResources.getOneLabel());
        listColumns = calcLayoutMode();
        itemsPerPage = listColumns == 1 ? 2 : 4;
        skillsPerPage = listColumns == 1 ? 2 : 3;
    }

    // Finds how many characters fit into 166 pixels and picks a one- or two-column layout.
    private int calcLayoutMode() {
        visibleChars = 0;
        // charWidth must be above zero for this loop to end. With charWidth 12 it stops at 14 (168
        // > 166), and the decrement leaves 13.
        while (visibleChars * charWidth <= 166) {
            ++visibleChars;
        }
        --visibleChars;
        // Two columns only when four characters fit the 73-pixel highlight width: 12-pixel
        // characters give 48 and two columns, 19-pixel ones give 76 and one column.
        return charWidth * 4 <= 73 ? 2 : 1;
    }

    // Picks a troop id by weight among the entries whose switch is on or that need no switch.
    private int pickWeightedId() {
        // A single troop is returned without reading the weight and switch arrays.
        if (troopIds.length == 1) {
            return troopIds[0];
        }

        int totalWeight = 0;
        for (int i = 0; i < troopWeights.length; ++i) {
            // A switch of -1 means the troop is always eligible; any other value indexes the
            // game's switch table directly.
            if (troopSwitches[i] == -1 || GameEngine.instance.settings.switches[troopSwitches[i]]) {
                totalWeight += troopWeights[i];
            }
        }
        // If no troop is eligible, or all eligible weights are zero, the first troop is used.
        if (totalWeight == 0) {
            return troopIds[0];
        }

        // Example: weights 3, 5, 2 with the middle switch off give a total of 5; rnd 0..2 lands in
        // the first range and 3..4 in the third.
        int rnd = (random.nextInt() >>> 16) % totalWeight;
        int lower = 0;
        int upper = 0;
        for (int i = 0; i < troopWeights.length; ++i) {
            if (troopSwitches[i] == -1 || GameEngine.instance.settings.switches[troopSwitches[i]]) {
                upper += troopWeights[i];
                if (lower <= rnd && rnd < upper) {
                    return troopIds[i];
                }
                lower = upper;
            }
        }
        return troopIds[0];
    }

    /**
     * Does one slice of battle loading per call so gameLoop can draw the loading overlay between
     * slices; loadingStep both picks the slice and sets the stripe height. Step 10 does not
     * advance the counter; it ends loading by leaving state 0.
     */
    private void loadStep() {
        switch (loadingStep) {
            case 0:
                // Monsters come first, because step 3 sizes its arrays from monsterCount and the
                // background and music names come from the same troop data.
                loadMonsters();
                ++loadingStep;
                break;
            case 1:
                loadTroopEvents();
                ++loadingStep;
                break;
            case 2:
                // Party units follow; partySize is known only after this step.
                loadPartyUnits();
                ++loadingStep;
                break;
            case 3:
                // One queue row per unit: [0] side (0 party, 1 monster), [1] index within that
                // side, [2] the value initOrder sorts by.
                actionCount = partySize + monsterCount;
                actionQueue = new int[actionCount][3];
                // The per-target arrays are sized for the larger side, so either side can be a
                // full target group.
                fadingMonsters = new boolean[partySize >= monsterCount ? partySize : monsterCount];
                targetHit    = new boolean[partySize >= monsterCount ? partySize : monsterCount];
                showDamage   = new boolean[partySize >= monsterCount ? partySize : monsterCount];
                guardedFlags       = new boolean[partySize >= monsterCount ? partySize : monsterCount];
                immuneFlags     = new boolean[partySize >= monsterCount ? partySize : monsterCount];
                damageInfo  = new int[partySize >= monsterCount ? partySize : monsterCount][5];
                damageDigits   = new int[partySize >= monsterCount ? partySize : monsterCount][8];
                monsterPixels = new int[monsterCount][];
                turn = 0;
                animTimer = 15;
                stateIconStep = 0;
                // setState(0) fills and sorts the queue but keeps state 0, so the loading loop
                // carries on.
                setState((byte) 0);
                ++loadingStep;
                break;
            case 4:
                // Frame sizes passed here must match the image strips; 0, 0 loads a single-frame
                // sprite.
                commandBottom = loadSprite(commandBottom, "battle/", "command_bottom.png", 0, 0);
                commandSelect = loadSprite(commandSelect, "battle/", "command_select.png", 23, 12);
                pointer = loadSprite(pointer, "battle/", "finger.png", 15, 14);
                hpBar = loadSprite(hpBar, "current/", "bar_red.png", 1, 3);
                mpBar = loadSprite(mpBar, "current/", "bar_blue.png", 1, 3);
                redNumberSmall = loadSprite(redNumberSmall, "current/", "red_number_s.png", 7, 7);
                ++loadingStep;
                break;
            case 5:
                greenNumberMedium = loadSprite(greenNumberMedium, "current/", "green_number_m.png", 7, 10);
                whiteNumberSmall = loadSprite(whiteNumberSmall, "current/", "white_number_s.png", 7, 7);
                whiteNumberMedium = loadSprite(whiteNumberMedium, "current/", "white_number_m.png", 7, 10);
                whiteNumberLarge = loadSprite(whiteNumberLarge, "current/", "white_number_l.png", 9, 13);
                ++loadingStep;
                break;
            case 6:
                missSprite = loadSprite(missSprite, "battle/", "miss.png", 0, 0);
                immuneSprite = loadSprite(immuneSprite, "battle/", "immune.png", 0, 0);
                bar = loadSprite(bar, "battle/", "bar.png", 0, 0);
                stateBackground = loadSprite(stateBackground, "battle/", "state_bg.png", 0, 0);
                ++loadingStep;
                break;
            case 7:
                mpCostSprite = loadSprite(mpCostSprite, "battle/", "mp_cost.png", 0, 0);
                stateIcons = loadSprite(stateIcons, "battle/", "state_icon.png", 15, 20);
                ++loadingStep;
                break;
            case 8:
                itemIcons = loadSprite(itemIcons, "current/", "item_icon.png", 13, 13);
                skillIcons = loadSprite(skillIcons, "current/", "skill_icon.png", 13, 13);
                infoUpdown = loadSprite(infoUpdown, "info/", "info_updown.png", 15, 12);
                // Translucent bar drawn behind the selected list entry; its top byte 0xDD is the
                // alpha.
                highlightPixels = filledArray(highlightWidth, highlightHeight, 0xDD7587AD);
                ++loadingStep;
                break;
            case 9:
                usableItems = new Vector();
                usableItemCounts = new Vector();
                skillList = new Vector();
                resolver = new CombatResolver();
                // inventory is the same object the rest of the game uses, so item use and refunds
                // change it directly.
                inventory = RPGMIDlet.instance.inventory;
                ++loadingStep;
                break;
            case 10:
                // musicName comes from the troop data read in step 0.
                loadBattleMusic(musicName, -1);
                // State 2 ends the loading loop. Its first pass runs no actions (see updateBattle
                // phase 4) and opens the command menu.
                setState((byte) 2);
                break;
        }
    }

    /**
     * Switches the battle state and runs that state's one-time setup. Some setups call setState
     * again (state 1 falls through to 2 when no party member can act), so code after a setState
     * call cannot assume the state it just set.
     */
    private void setState(byte state) {
        this.state = state;
        switch (state) {
            case 0:
                skippedSide = 0;
                // Lists units in index order with jittered speed, then sorts so that the fastest
                // unit comes first.
                initOrder((byte)2);
                initOrder((byte)0);
                needsRedraw = true;
                panelMode = 0;
                break;
            case 1:
                commandIndex = 0;
                menuMode = 0;
                // Units carrying a state of group 1 are marked inactive and can neither take a
                // command nor act this round.
                for (int i = 0; i < partySize; ++i) {
                    actors[i].active = !StateInfo.hasGroup(actors[i].states, 1);
                }
                for (int i = 0; i < monsterCount; ++i) {
                    enemyUnits[i].active = !StateInfo.hasGroup(enemyUnits[i].states, 1);
                }
                // first party member that can take a command; none left starts the round
                for (actorIndex = 0; ; ++actorIndex) {
                    if (isReady(actors[actorIndex]) && !isKnockedOut(actors[actorIndex])) {
                        break;
                    }
                    // Reaching the last index without a ready member starts the round with no
                    // party commands; partySize must be at least 1 for the loop to index actors.
                    if (actorIndex == partySize - 1) {
                        setState((byte) 2);
                        break;
                    }
                }
                updateStatusText();
                needsRedraw = true;
                panelMode = 0;
                break;
            case 2:
                // Console trace marking the start of a round.
                System.out.println("\u25cf\u56de\u5408\u958b\u59cb");
                for (int i = 0; i < partySize; ++i) {
                    actors[i].active = !StateInfo.hasGroup(actors[i].states, 1);
                    // Items are taken from the inventory when chosen in the menu and again when
                    // used in phase 1, so the first removal is put back here and only the use
                    // counts.
                    if (actors[i].active && actors[i].stance != KNOCKED_OUT && actors[i].actionKind == 2) {
                        CameraView item = CameraView.lookup(actors[i].actionId);
                        inventory.addItem(item.id, 1);
                    }
                }
                for (int i = 0; i < monsterCount; ++i) {
                    enemyUnits[i].active = !StateInfo.hasGroup(enemyUnits[i].states, 1);
                }

                actionSlot = 0;
                try {
                    // Every monster picks its action and target before the order is built.
                    for (int i = 0; i < monsterCount; ++i) {
                        chooseAction(enemyUnits, i, actors);
                    }

                    // rnd is 1..100. Below 50 the party is listed first, otherwise the monsters;
                    // that listing only decides speed ties, because below 10 (9 rolls in 100) the
                    // order is reshuffled at random and otherwise sorted by speed.
                    int rnd = (random.nextInt() >>> 16) % 100 + 1;
                    if (rnd < 50) {
                        initOrder((byte)2);
                    } else {
                        initOrder((byte)3);
                    }
                    if (rnd < 10) {
                        initOrder((byte)1);
                    } else {
                        initOrder((byte)0);
                    }
                    // The shade over the command bar is built once and reused every round.
                    if (commandBarShade == null) {
                        commandBarShade = filledArray(areaWidth, areaHeight, 0x55000000);
                    }
                } catch (Exception e) {
                    System.err.println("init fight action err!");
                    e.printStackTrace();
                }
                // Phase 4 runs pending troop events before the first action.
                actionPhase = 4;
                // A party escape goes straight to phase 5, which shows the result for 500 ms. On
                // failure, skippedSide 2 makes the party lose its turns this round while monsters
                // still act.
                if (escapeAttempted) {
                    startTime = currentTime();
                    actionPhase = 5;
                    if (escaped) {
                        message = TextResources.getSuccessText();
                    } else {
                        message = TextResources.getEscapeFailedLabel();
                        skippedSide = 2;
                    }
                }
                break;
            case 3:
                // dropItems builds the message list that state 3 steps through on key presses.
                dropItems();
                for (int i = 0; i < partySize; ++i) {
                    if (!isKnockedOut(actors[i])) {
                        // Clearing the field makes loadSprite load a fresh sprite instead of
                        // returning the cached one.
                        actors[i].sprite = null;
                        actors[i].sprite = loadSprite(actors[i].sprite, "battle/effect/", actors[i].unit.imageName, actors[i].width, actors[i].height);
                        actors[i].sprite.setPosition(actors[i].posX, actors[i].posY);
                    }
                }
                // Loop count 1 plays the victory tune once.
                loadBattleMusic("2201004.mid", 1);
                won = true;
                break;
            case 4:
                if (messages == null) {
                    messages = new Vector();
                }
                messages.addElement(TextResources.getWipeoutText());
                messageIndex = 0;
                // wipeoutTicks drives paintFade, and updateFrame ends the battle once it passes
                // 40.
                wipeoutTicks = 0;
                if (wipeoutShade == null) {
                    wipeoutShade = filledArray(bufferWidth, bufferHeight, 0x55000000);
                }
                won = false;
                break;
        }
    }

    /**
     * Advances the current action by one frame. Phase 4 runs troop events; 0 picks the acting unit
     * and its target; 1 pays costs and rolls hits; 2 plays the effect and the numbers, applies the
     * result and then the unit's state damage; 3 moves to the next queue slot; 5 waits while an
     * escape message shows.
     */
    private void updateBattle() {
        switch (actionPhase) {
            case 0:
                // The queue row says which side and which index act in this slot.
                if (actionQueue[actionSlot][0] == 0) {
                    activeUnit = actors[actionQueue[actionSlot][1]];
                    actingSide = 0;
                } else if (actionQueue[actionSlot][0] == 1) {
                    activeUnit = enemyUnits[actionQueue[actionSlot][1]];
                    actingSide = 1;
                }
                // An active unit can lose that status by gaining a group 1 state earlier in the
                // round; an inactive one is not reactivated here.
                if (activeUnit.active) {
                    activeUnit.active = !StateInfo.hasGroup(activeUnit.states, 1);
                }
                // Knocked-out or hidden units skip straight to the next slot, without state
                // damage.
                if (isKnockedOut(activeUnit) || !activeUnit.sprite.isVisible()) {
                    activeUnit.enabled = false;
                    actionPhase = 3;
                } else if (isReady(activeUnit) && (actingSide == 0 ? skippedSide != 2 : skippedSide != 1)) {
                    activeUnit.enabled = false;
                    actionPhase = 1;
                    // Attacks go through the skill path too: kind 0 carries the unit's attack
                    // skill id.
                    if (activeUnit.actionKind == 1 || activeUnit.actionKind == 0) {
                        currentSkill = new Skill(activeUnit.actionId);
                        targetType = currentSkill.targetKind;
                        effectId = currentSkill.animationId;
                        switch (targetType) {
                            case 1:
                            case 7:
                                // A knocked-out single party target moves to the next member,
                                // wrapping; the loop needs at least one standing member.
                                while (isKnockedOut(actors[activeUnit.targetIndex])) {
                                    activeUnit.targetIndex = (activeUnit.targetIndex + 1) % partySize;
                                }
                                break;
                            case 5:
                                // Monster targets also skip hidden sprites; at least one visible,
                                // standing monster must remain for the loop to stop.
                                while (isKnockedOut(enemyUnits[activeUnit.targetIndex]) || !enemyUnits[activeUnit.targetIndex].sprite.isVisible()) {
                                    activeUnit.targetIndex = (activeUnit.targetIndex + 1) % monsterCount;
                                }
                                break;
                        }
                        if (currentSkill == null) {
                            actionPhase = 2;
                        }
                        break;
                    } else {
                        // Kind 3 is an escape. For the party it was already rolled at round start,
                        // so the action only waits out phase 2; for a monster it is rolled here
                        // and shown in phase 5.
                        if (activeUnit.actionKind != 2) {
                            if (activeUnit.actionKind == 3) {
                                if (actingSide == 0) {
                                    actionPhase = 2;
                                    break;
                                }
                                if (actingSide == 1) {
                                    startTime = currentTime();
                                    // If it flees, the monster's pixels are reloaded untinted and
                                    // faded out over five frames; phase 5 hides its sprite after
                                    // 500 ms.
                                    enemyFled = CombatResolver.rollEscape(actors, enemyUnits);
                                    actionPhase = 5;
                                    if (enemyFled) {
                                        message = activeUnit.unit.name + TextResources.getSuccessText();
                                        monsterPixels[actionQueue[actionSlot][1]] = loadMonsterImage(activeUnit, activeUnit.unit.imagePath, 0);
                                        fadeTicks = 5;
                                        fadingMonsters[actionQueue[actionSlot][1]] = true;
                                        fading = true;
                                    } else {
                                        message = activeUnit.unit.name + TextResources.getEscapeFailedLabel();
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else if (activeUnit.actionKind == 5) {
                                actionPhase = 2;
                            }
                            break;
                        } else {
                            // Items take their target kind and animation from the item record
                            // instead of a skill.
                            currentItem = CameraView.lookup(activeUnit.actionId);
                            targetType = currentItem.targetKind;
                            effectId = currentItem.animationId;
                            switch (targetType) {
                                case 1:
                                    while (isKnockedOut(actors[activeUnit.targetIndex])) {
                                        activeUnit.targetIndex = (activeUnit.targetIndex + 1) % partySize;
                                    }
                                    break;
                                case 5:
                                    while (isKnockedOut(enemyUnits[activeUnit.targetIndex]) || !enemyUnits[activeUnit.targetIndex].sprite.isVisible()) {
                                        activeUnit.targetIndex = (activeUnit.targetIndex + 1) % monsterCount;
                                    }
                                    break;
                            }
                            if (currentItem == null) {
                                actionPhase = 2;
                            }
                            break;
                        }
                    }
                } else {
                    // A unit that cannot act still passes through phase 2, so its state damage is
                    // applied.
                    activeUnit.enabled = false;
                    actionPhase = 2;
                }
                break;
            case 1:
                if (activeUnit.actionKind == 1) {
                    // MP is paid here, clamped at 0. Party casters also take stance 3, which
                    // drawActorSlot shows as name plate frame 1.
                    activeUnit.unit.mp = activeUnit.unit.mp - currentSkill.mpCost < 0 ? 0 : activeUnit.unit.mp - currentSkill.mpCost;
                    if (actionQueue[actionSlot][0] == 0) {
                        activeUnit.stance = 3;
                        needsRedraw = true;
                        panelMode = 0;
                    }
                } else if (activeUnit.actionKind == 2) {
                    // This is the removal that stays, because the one made at selection was put
                    // back at round start.
                    inventory.removeItem(currentItem.id, 1);
                }

                try {
                    // A failed effect load is logged, and the action still resolves with whatever
                    // effect data is present.
                    loadEffects();
                } catch (Exception e) {
                    System.err.println("load effect err!!");
                    e.printStackTrace();
                }

                // resolver.attack results are stored now, so they can be shown while the effect
                // plays; applyEffects is called later, in applyAction, once the numbers finish.
                prepareTargets();
                showingNumbers = false;
                actionPhase = 2;
                break;
            case 2:
                // Counts down the five fade frames; when they run out every fade flag is cleared.
                if (fading) {
                    if (--fadeTicks == 0) {
                        for (int i = 0; i < fadingMonsters.length; ++i) {
                            fadingMonsters[i] = false;
                            fading = false;
                        }
                    }
                }

                // The immune display reuses each slot's counter, which the number display refilled
                // to 14, and ends once all have run out.
                if (showingImmune) {
                    boolean done = true;
                    for (int j = 0; j < targetCount; ++j) {
                        if (--damageInfo[j][4] > 0) {
                            done = false;
                        }
                    }
                    if (done) {
                        targetCount = 0;
                        needsRedraw = true;
                        panelMode = 0;
                        showingImmune = false;
                    }
                }

                // All counters start at 14 together, so they reach 0 on the same frame; the else
                // branch refills them for the immune display that follows.
                if (showingNumbers) {
                    boolean done = true;
                    for (int j = 0; j < targetCount; ++j) {
                        if (--damageInfo[j][4] > 0) {
                            done = false;
                        } else {
                            damageInfo[j][4] = 14;
                        }
                    }
                    if (done) {
                        targetCount = 0;
                        // First pass (enabled false): apply the action's effects. Second pass
                        // (enabled true): the numbers were state damage, so only refresh the unit,
                        // and fade it out if it was a monster that died.
                        if (!activeUnit.enabled) {
                            applyAction();
                        } else {
                            activeUnit.updateSprite();
                            if (activeUnit.side == 1 && isKnockedOut(activeUnit)) {
                                monsterPixels[actionQueue[actionSlot][1]] = loadMonsterImage(activeUnit, activeUnit.unit.imagePath, 0);
                                fadeTicks = 5;
                                fadingMonsters[actionQueue[actionSlot][1]] = true;
                                fading = true;
                            }
                        }
                        showingNumbers = false;
                        showingImmune = true;
                    }
                }

                // actionTimer counts the effect's frames from effectConfig[0], and only the step
                // from 1 to 0 starts the numbers. On passes without a new effect the timer is
                // already negative and keeps falling, so this never fires again.
                if (--actionTimer == 0) {
                    showingNumbers = true;

                    // Actions with no power, and for items no restore either, show no numbers.
                    if (activeUnit.actionKind == 2 ? currentItem.power == 0 && currentItem.restore == 0 : currentSkill.power == 0) {
                        targetCount = 0;
                    }
                    activeUnit.updateSprite();

                    // The effect sprites are released so the next loadEffects loads fresh ones;
                    // loadSprite returns any non-null sprite unchanged.
                    effectSprite = null;
                    actorEffectSprite = null;
                    targetEffectSprites = null;
                    Renderer.commands = null;
                    System.gc();
                }

                // Once the effect and every display has ended, the checks run in this order: a
                // suspended battle moves to the next slot, no visible monster means victory, an
                // all-knocked-out party means defeat, and finally the acting unit takes its state
                // damage once before the slot ends.
                if (actionTimer < 0 && !showingNumbers && !fading && !showingImmune) {
                    if (suspended) {
                        actionPhase = 3;
                        return;
                    }
                    if (isAllMonstersHidden()) {
                        setState((byte) 3);
                        return;
                    }
                    if (isPartyDefeated()) {
                        setState((byte) 4);
                        return;
                    }
                    if (!activeUnit.enabled) {
                        activeUnit.enabled = true;
                        // Setting enabled first makes the next pass end the slot, or finish the
                        // state-damage numbers if this call started some.
                        applyStateDamage(activeUnit);
                        return;
                    }
                    actionPhase = 3;
                }
                break;
            case 3:
                // After the last slot the round ends: turn goes up and the menu opens again,
                // unless auto battle or suspension is on, in which case the next round starts at
                // once.
                if (++actionSlot == actionCount) {
                    ++turn;
                    if (!autoBattle && !suspended) {
                        setState((byte) 1);
                        skippedSide = 0;
                    } else {
                        setState((byte) 2);
                    }
                    return;
                }
                actionPhase = 4;
                break;
            case 4:
                // Due troop events run between actions; removeFinished reports whether any are
                // still pending.
                if (hasPendingOps) {
                    for (int i = 0; i < Event.countPending(troopEvents); ++i) {
                        Event event = (Event) troopEvents.elementAt(i);
                        if (event.isDue()) {
                            event.run();
                        }
                    }
                    hasPendingOps = Event.removeFinished(troopEvents);
                    needsRedraw = true;
                    panelMode = 0;
                }
                actionPhase = 0;
                // On the first round (turn 0) no action runs: the slot jumps to the last one, so
                // phase 3 ends the round and opens the command menu with turn 1. Monster choices
                // made at that point are replaced when the next round starts.
                if (turn == 0) {
                    actionSlot = actionCount - 1;
                    actionPhase = 3;
                }
                break;
            case 5:
                // frameTime is also read by drawMessage to hide the escape text after 500 ms.
                frameTime = currentTime();
                if (frameTime - startTime > 500L) {
                    if (escapeAttempted) {
                        if (escaped) {
                            // Knocked-out members come back at 1 HP before the battle ends;
                            // stopBattle does the same.
                            for (int i = 0; i < partySize; ++i) {
                                if (isKnockedOut(actors[i])) {
                                    actors[i].unit.hp = 1;
                                }
                            }
                            stopBattle();
                            System.gc();
                            return;
                        } else {
                            // A failed escape returns to phase 4 and continues the round with the
                            // party skipped.
                            actionPhase = 4;
                            escapeAttempted = false;
                            return;
                        }
                    }
                    if (enemyFled) {
                        activeUnit.sprite.setVisible(false);
                    }
                    actionPhase = 2;
                }
                break;
        }
    }

    /**
     * Set by both battle constructors; loadMonster uses it to reach the resource loader.
     */
    public static BattleCanvas instance;
    /**
     * Set by stopBattle; gameLoop leaves its frame loop once it becomes true.
     */
    public boolean finished;
    public int[] troopIds;
    public int[] troopWeights;
    public int[] troopSwitches;
    public int keyDelay;
    /**
     * 0 loading, 1 command input, 2 action resolution, 3 victory messages, 4 defeat fade.
     */
    public byte state;
    /**
     * Which part of the command menu has focus: 0 commands, 1 target choice, 2 skill list, 3 item
     * list.
     */
    public byte menuMode;
    public byte actionPhase;
    /**
     * Menu to return to when target choice is cancelled; a rejected target also sets it, so
     * cancelling goes back to the list.
     */
    public byte previousMenuMode;
    public Vector usableItems;
    public Vector usableItemCounts;
    public Vector skillList;
    /**
     * True while troopEvents holds events that can still run.
     */
    public boolean hasPendingOps;
    /**
     * When true, the next paintFrame redraws the status panel chosen by panelMode and then clears
     * the flag.
     */
    public boolean needsRedraw;
    /**
     * 0 party status, 2 skill list, 3 item list; any other value draws only the panel background.
     */
    public byte panelMode;
    public int partySize;
    public int monsterCount;
    public int monsterTeamNo;
    /**
     * Scripted events for this troop, run between actions in phase 4.
     */
    public Vector troopEvents;
    public CombatResolver resolver;
    /**
     * Party units in roster order; the index matches queue rows with side 0.
     */
    public BattleSprite[] actors;
    /**
     * Monster units in troop order; the index matches queue rows with side 1.
     */
    public BattleSprite[] enemyUnits;
    /**
     * Unit acting in the current queue slot, set in phase 0.
     */
    public BattleSprite activeUnit;
    public Inventory inventory;
    public Sprite commandBottom;
    public Sprite commandSelect;
    public Sprite pointer;
    public Sprite background;
    public Sprite mpBar;
    public Sprite hpBar;
    public Sprite redNumberSmall;
    public Sprite whiteNumberSmall;
    public Sprite whiteNumberMedium;
    public Sprite whiteNumberLarge;
    public Sprite greenNumberMedium;
    public Sprite missSprite;
    public Sprite immuneSprite;
    public Sprite bar;
    public Sprite stateBackground;
    public Sprite backgroundStrip;
    public String backgroundName;
    public Sprite mpCostSprite;
    public Sprite itemIcons;
    public Sprite skillIcons;
    public Sprite stateIcons;
    public Sprite infoUpdown;
    public Sprite effectSprite;
    public Sprite actorEffectSprite;
    public Sprite[] targetEffectSprites;
    /**
     * Frames left in the current effect; negative once it has played.
     */
    public int actionTimer;
    /**
     * Selected command 0..4: attack, skill, item, escape, auto battle.
     */
    public int commandIndex;
    public int actorIndex;
    /**
     * Target chosen in the menu; copied to the member's targetIndex on confirm.
     */
    public int targetIndex;
    /**
     * Target kind of the attack, skill or item being chosen or resolved.
     */
    public int targetType;
    /**
     * 0 when a party member acts, 1 when a monster acts; drawRenderedScene picks its renderer call
     * by this.
     */
    public int actingSide;
    /**
     * Text of the message line; states 3 and 4 read messages instead.
     */
    public String message;
    public boolean autoBattle;
    public boolean escapeForbidden;
    public boolean escaped;
    public boolean enemyFled;
    /**
     * True from choosing escape until the result has been shown or the player moves off the
     * command.
     */
    public boolean escapeAttempted;
    public long startTime;
    public long frameTime;
    /**
     * Side whose turns are skipped this round: 0 none, 1 monsters, 2 party.
     */
    public byte skippedSide;
    public Player musicPlayer;
    public int[] highlightPixels;
    public int highlightWidth;
    public int highlightHeight;
    public int[] commandBarShade;
    public int areaWidth;
    public int areaHeight;
    public int itemOffset;
    public int itemTotal;
    public int itemsPerPage;
    public int currentPage;
    public int maxPage;
    public int skillOffset;
    public int skillTotal;
    public int skillsPerPage;
    public int skillPage;
    public int maxSkillPageNum;
    public CameraView currentItem;
    public Skill currentSkill;
    /**
     * Current row of actionQueue during resolution.
     */
    public int actionSlot;
    public int actionCount;
    public int[][] actionQueue;
    public int fadeTicks;
    /**
     * True while any monster is fading; cleared together with every flag after fadeTicks frames.
     */
    public boolean fading;
    public boolean[] fadingMonsters;
    public boolean[] targetHit;
    public boolean[] showDamage;
    public boolean[] guardedFlags;
    public boolean[] immuneFlags;
    public boolean critical;
    /**
     * Per display slot: [0] value, [1] x, [2] y, [3] digit count, [4] frames left.
     */
    public int[][] damageInfo;
    /**
     * Per display slot: decimal digits stored from index 1, least significant first; index 0 is
     * not used.
     */
    public int[][] damageDigits;
    /**
     * True while damage numbers are shown; the immune marks follow them.
     */
    public boolean showingNumbers;
    public boolean showingImmune;
    /**
     * Number of display slots in use; 0 hides every number.
     */
    public int targetCount;
    /**
     * ARGB copies of monster images used for tinted effects and fade-outs; entries stay null for
     * monsters that were never loaded.
     */
    public int[][] monsterPixels;
    /**
     * Rounds finished; 0 until the first command menu opens, and passed to expireStates.
     */
    public int turn;
    public int messageIndex;
    public Vector messages;
    /**
     * Counts 15 frames down to 0 and then steps stateIconStep.
     */
    public int animTimer;
    public int stateIconStep;
    public int effectId;
    /**
     * When set, phase 2 skips the end-of-battle checks and rounds run on without the menu.
     */
    public boolean suspended;
    public boolean won;
    public GameCanvas gameCanvas;
    public Graphics graphics;
    /**
     * Loading slice to run next; also the height of the overlay stripes.
     */
    public int loadingStep;
    /**
     * 2 draws the loading stripes, 1 draws nothing.
     */
    public int overlayMode;
    public int[] wipeoutShade;
    public int bufferWidth;
    public int bufferHeight;
    public int levelUpMessageIndex;
    public int wipeoutTicks;
    /**
     * 1 or 2 list columns, from calcLayoutMode.
     */
    public int listColumns;
    /**
     * Characters that fit the 166-pixel message window.
     */
    public int visibleChars;
    public int charWidth;
    public String musicName;
    public int[] effectConfig;
    public boolean builtinEffect;
    public String effectName;
    public String actorEffectName;
    /**
     * Scroll state for long list descriptions: first visible character, pending right shift, time
     * of the last step and the entry the scroll belongs to.
     */
    public int scrollStart;
    public long lastScrollTime;
    public long currentTime;
    public int scrollShift;
    public int scrollEntry;

	/**
	 * Loads the troop's scripted events and notes whether any are pending; suspended is cleared so
	 * a new battle does not inherit it.
	 */
	private void loadTroopEvents() {
		suspended = false;
		troopEvents = PartyLoader.create().loadPartyEvents(monsterTeamNo);
		hasPendingOps = Event.hasPending(troopEvents);
	}

	/**
	 * Builds a BattleSprite for each roster member flagged inParty, in roster order. spriteBounds
	 * is read as frame width and height followed by a hit area whose corners are shifted into
	 * screen coordinates.
	 */
	private void loadPartyUnits() {
		Vector party = RPGMIDlet.instance.partyRoster.heroes;
		Vector activeCharacters = new Vector();
		partySize = 0;
		for (int i = 0; i < party.size(); i++) {
			CharacterStats character = (CharacterStats) party.elementAt(i);
			if (character.inParty) {
				activeCharacters.addElement(character);
			}
		}
		partySize = activeCharacters.size();
		final int[] charPositions = getAnchorPoints(partySize);
		actors = new BattleSprite[partySize];
		for (int i = 0; i < partySize; i++) {
			actors[i] = new BattleSprite();
			actors[i].unit = ((CharacterStats) activeCharacters.elementAt(i));
			final int[] stats = actors[i].unit.spriteBounds;
			actors[i].side = 0;
			actors[i].posX = charPositions[2 * i] + baseX;
			actors[i].posY = charPositions[2 * i + 1] + baseY;
			actors[i].hitBox = new int[]{stats[2] + baseX, stats[3] + baseY, stats[4] + baseX, stats[5] + baseY};
			actors[i].width = stats[0];
			actors[i].height = stats[1];
			actors[i].updateSprite();
		}
	}

	private void loadMonsters() {
		try {
			// Troop data holds an int[] with the count followed by one (record id, x, y) triple
			// per monster, then the background and music names. For {2, 101, 10, 20, 102, 50, 20},
			// monster 0 is record 101 at (10, 20) before the base offset.
			final Vector monsterTeamData = PartyLoader.create().loadParty(monsterTeamNo);
			final int[] monsterTeamInfo = (int[]) monsterTeamData.elementAt(0);
			backgroundName = (String) monsterTeamData.elementAt(1);
			// The background loads here so it is ready before the first frame is drawn.
			loadBackground(backgroundName);
			musicName = (String) monsterTeamData.elementAt(2);
			monsterCount = monsterTeamInfo[0];
			enemyUnits = new BattleSprite[monsterCount];
			for (int i = 0; i < monsterCount; ++i) {
				final int textRecordId = monsterTeamInfo[1 + 3 * i];
				final int posX = monsterTeamInfo[2 + 3 * i] + baseX;
				final int posY = monsterTeamInfo[3 + 3 * i] + baseY;
				enemyUnits[i] = new BattleSprite();
				enemyUnits[i].side = 1;
				// loadMonster stores the hit area on the unit passed to it, which the lines below
				// then offset.
				enemyUnits[i].unit = loadMonster(textRecordId, enemyUnits[i]);
				enemyUnits[i].posX = posX;
				enemyUnits[i].posY = posY;
				// shift the stored hit area into screen coordinates
				final int[] hitBox = enemyUnits[i].hitBox;
				hitBox[0] += baseX;
				hitBox[1] += baseY;
				hitBox[2] += baseX;
				hitBox[3] += baseY;
				enemyUnits[i].updateSprite();
			}
		} catch (Exception e) {
			System.out.println("iMonsterTeamNo = " + monsterTeamNo);
			System.err.println("iMonsterCount = " + monsterCount);
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the item list from the inventory, whose entries are int[] {item id, count}, keeping
	 * only kind 5 items with use scope 0 or 1. Counts go into the parallel usableItemCounts
	 * vector, which drawItemList reads at the same index.
	 */
	private void loadUsableItems() {
		try {
			final Vector items = inventory.items;
			usableItems.removeAllElements();
			usableItemCounts.removeAllElements();
			for (int i = 0; i < items.size(); ++i) {
				final int[] itemData = (int[]) items.elementAt(i);
				final CameraView item = CameraView.lookup(itemData[0]);
				if (item.kind == 5) {
					if (item.useScope == 0 || item.useScope == 1) {
						usableItems.addElement(item);
						usableItemCounts.addElement(new Integer(itemData[1]));
					}
				}
			}
			// Paging is reset only when something is usable. maxPage is the ceiling of size /
			// itemsPerPage, so 5 items at 4 per page give 2 pages.
			if (usableItems.size() > 0) {
				itemOffset = 0;
				itemTotal = usableItems.size();
				currentPage = 0;
				maxPage = usableItems.size() / itemsPerPage;
				if (usableItems.size() % itemsPerPage > 0) {
					++maxPage;
				}
			}
		} catch (Exception e) {
			for (int i = 0; i < usableItems.size(); i++) {
				System.err.println("vCanUseItem.elementAt(" + i + ") = " + ((CameraView) usableItems.elementAt(i)).name);
			}
			System.err.println("iSelectItemIndex = " + itemOffset);
			System.err.println("iSelectItemMax = " + itemTotal);
			System.err.println("iCurrItemPageNo = " + currentPage);
			System.err.println("iMaxItemPageNum = " + maxPage);
			e.printStackTrace();
		}
	}

	/**
	 * Fills skillList from the actor's skill ids in stored order; the list and the selection read
	 * it from the end, so the last stored skill is shown first.
	 */
	private void loadSkills(final int partyIndex) {
		final CharacterStats character = actors[partyIndex].unit;
		skillList.removeAllElements();
		for (int num = character.getSkillIds().size(), j = 0; j < num; ++j) {
			final Skill skill = new Skill(Integer.parseInt((String) character.getSkillIds().elementAt(j)));
			skillList.addElement(skill);
		}
		skillTotal = skillList.size();
		// The page count is the ceiling of size / skillsPerPage, and 1 for an empty list: 7 skills
		// at 3 per page give 2 + 1 = 3.
		maxSkillPageNum = (skillList.size() > 0) ? (skillList.size() / skillsPerPage) : 1;
		if (skillList.size() % skillsPerPage != 0) {
			maxSkillPageNum++;
		}
		skillPage = 0;
		skillOffset = 0;
	}

	/**
	 * Loads the animation for the current action. effectConfig holds [0] frame count, [1],[2]
	 * effect frame size, [3],[4] actor effect frame size, [5],[6] offset for the acting unit, [7]
	 * hit box corner and [8] the colour monsters are tinted with.
	 */
	private void loadEffects() {
		loadEffectConfig(effectId);
		actionTimer = effectConfig[0];
		activeUnit.setOffset(effectConfig[5] + baseX, effectConfig[6] + baseY);
		activeUnit.hitBoxCorner = effectConfig[7];
		// loadSprite returns a non-null sprite unchanged, so this only loads because phase 2
		// cleared effectSprite after the previous effect.
		effectSprite = loadSprite(effectSprite, "battle/effect/", effectName, effectConfig[1], effectConfig[2]);
		if (activeUnit.side == 0) {
			if (activeUnit.actionKind == 2) {
				// A party member using an item plays its own item-use animation instead of the
				// effect's actor animation.
				actorEffectName = activeUnit.unit.itemUseSprite;
			}
			if (!actorEffectName.equals("")) {
				actorEffectSprite = loadSprite(actorEffectSprite, "battle/effect/", actorEffectName, effectConfig[3], effectConfig[4]);
			}
		} else if (activeUnit.side == 1) {
			// For a monster's action the party members get their own hit animations: all of them
			// for target kind 2, only slot 0 for a single target.
			if (targetEffectSprites == null) {
				targetEffectSprites = new Sprite[partySize];
			}
			switch (targetType) {
				case 2:
					for (int i = 0; i < targetEffectSprites.length; ++i) {
						targetEffectSprites[i] = loadSprite(targetEffectSprites[i], "battle/effect/", actors[i].unit.effectImage, actors[i].width, actors[i].height);
					}
					break;
				case 1:
				case 7:
					targetEffectSprites[0] = loadSprite(targetEffectSprites[0], "battle/effect/", actors[activeUnit.targetIndex].unit.effectImage, actors[activeUnit.targetIndex].width, actors[activeUnit.targetIndex].height);
					break;
			}
		}
		// Standing monsters get a pixel copy tinted with effectConfig[8], or untinted when it is
		// 0, for the renderer to draw.
		for (int i = 0; i < monsterCount; ++i) {
			if (isKnockedOut(enemyUnits[i])) {
				continue;
			}
			monsterPixels[i] = loadMonsterImage(enemyUnits[i], enemyUnits[i].unit.imagePath, effectConfig[8]);
		}
		// The renderer is loaded last, after the sprites and pixels it draws.
		Renderer.getInstance().load(effectId, builtinEffect);
	}

	/**
	 * Reads /text/EffectCollection/<id> as eight shorts, one int, a boolean and two UTF names. A
	 * failure is only logged: effectConfig keeps zeros for the fields not read, and the two names
	 * keep their previous values.
	 */
	private void loadEffectConfig(final int effectId) {
		try {
			final DataInputStream dataIn = new DataInputStream(openResource(getClass(), "/text/EffectCollection/" + effectId));
			effectConfig = new int[9];
			for (int i = 0; i < effectConfig.length - 1; ++i) {
				effectConfig[i] = dataIn.readShort();
			}
			effectConfig[8] = dataIn.readInt();
			builtinEffect = dataIn.readBoolean();
			effectName = dataIn.readUTF();
			actorEffectName = dataIn.readUTF();
			dataIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rolls the attack against each target of the current target kind and records the outcome for
	 * display. Hit flags (targetHit, guardedFlags) are indexed by unit, while display slots
	 * (showDamage, damageInfo) are indexed in target order; for a single target both are slot 0.
	 */
	private void prepareTargets() {
		for (int i = 0; i < targetHit.length; ++i) {
			targetHit[i] = false;
			showDamage[i] = false;
		}
		targetCount = 0;
		switch (targetType) {
			case 1:
			case 3:
			case 7:
				// Kinds 1, 3 and 7 hit one party member at the unit's target index.
				resolver.attack(activeUnit, actors[activeUnit.targetIndex]);
				targetHit[targetCount] = resolver.hit;
				showDamage[targetCount] = resolver.hit;
				critical = resolver.critical;
				guardedFlags[targetCount] = resolver.guarded;
				addDamageNumber(targetCount, resolver.damage, actors[activeUnit.targetIndex].sprite, 0);
				targetCount = 1;
				break;
			case 5:
				resolver.attack(activeUnit, enemyUnits[activeUnit.targetIndex]);
				targetHit[targetCount] = resolver.hit;
				showDamage[targetCount] = resolver.hit;
				critical = resolver.critical;
				guardedFlags[targetCount] = resolver.guarded;
				addDamageNumber(targetCount, resolver.damage, enemyUnits[activeUnit.targetIndex].sprite, 1);
				targetCount = 1;
				break;
			case 2:
			case 4:
				// Every member is rolled, but for kind 2 knocked-out members get no number; kind 4
				// shows one for every member.
				for (int i = 0; i < partySize; ++i) {
					resolver.attack(activeUnit, actors[i]);
					targetHit[i] = resolver.hit;
					showDamage[targetCount] = resolver.hit;
					critical = resolver.critical;
					guardedFlags[i] = resolver.guarded;
					if (targetType == 2) {
						if (isKnockedOut(actors[i])) {
							continue;
						}
					} else if (targetType != 4) {
						continue;
					}
					addDamageNumber(targetCount, resolver.damage, actors[i].sprite, 0);
					targetCount++;
				}
				break;
			case 6:
				// Hidden monsters are neither rolled nor shown.
				for (int i = 0; i < monsterCount; ++i) {
					if (!enemyUnits[i].sprite.isVisible()) {
						continue;
					}
					resolver.attack(activeUnit, enemyUnits[i]);
					targetHit[i] = resolver.hit;
					showDamage[targetCount] = resolver.hit;
					critical = resolver.critical;
					guardedFlags[i] = resolver.guarded;
					addDamageNumber(targetCount, resolver.damage, enemyUnits[i].sprite, 1);
					targetCount++;
				}
				break;
		}
		// Plain attacks set a message only on a critical hit; skills always show their name.
		// critical keeps the last target's result.
		if (activeUnit.actionKind == 0) {
			if (critical) {
				message = TextResources.getCriticalHitText();
			}
		} else if (activeUnit.actionKind == 1) {
			message = new Skill(activeUnit.actionId).name;
		}
	}

	/**
	 * Places a floating number over the sprite's top centre. Example: damage 235 stores digits 5,
	 * 3, 2 in slots 1 to 3 with a count of 3, and moves x right by 3 * 7 / 2 = 10 to balance the
	 * digits that are drawn leftward from it.
	 */
	private void addDamageNumber(final int slot, final int damage, final Sprite sprite, final int kind) {
		final int posX = sprite.getX() + sprite.getWidth() / 2;
		final int posY = sprite.getY();
		damageInfo[slot][0] = damage;
		damageInfo[slot][1] = posX;
		damageInfo[slot][2] = posY;
		damageInfo[slot][3] = 0;
		// The sign stays in damageInfo[slot][0], where it picks the colour; the digits use the
		// absolute value.
		int remaining = Math.abs(damage);
		// split the value into decimal digits, counting them in slot 3
		do {
			++damageInfo[slot][3];
			damageDigits[slot][damageInfo[slot][3]] = remaining % 10;
		} while ((remaining /= 10) > 0);
		// Every branch sets 14 frames, the length of the bounce tables in lookupBounce.
		if (showDamage[slot]) {
			switch (damageInfo[slot][3]) {
				case 1:
					damageInfo[slot][4] = 14;
					break;
				case 2:
					damageInfo[slot][4] = 14;
					break;
				case 3:
					damageInfo[slot][4] = 14;
					break;
				case 4:
					damageInfo[slot][4] = 14;
					break;
			}
		} else {
			damageInfo[slot][4] = 14;
		}
		damageInfo[slot][1] += damageInfo[slot][3] * 7 / 2;
		// Kind 0 (party) moves the number 15 pixels down, kind 1 (monster) lifts it 10 pixels, or
		// 13 on a critical, which draws the larger digits.
		if (kind == 0) {
			damageInfo[slot][2] += 15;
		} else if (kind == 1) {
			damageInfo[slot][2] -= (critical ? 13 : 10);
		}
	}

	/**
	 * Takes the highlighted item; itemOffset indexes usableItems directly.
	 */
	private void selectItem() {
		currentItem = (CameraView) usableItems.elementAt(itemOffset);
		targetType = currentItem.targetKind;
	}

	/**
	 * Skills are listed from the end of skillList, so offset 0 is the last skill.
	 */
	private void selectSkill() {
		currentSkill = (Skill) skillList.elementAt(skillList.size() - 1 - skillOffset);
		targetType = currentSkill.targetKind;
	}

	/**
	 * Applies the action's effects to every target that was hit, refreshes their sprites and
	 * starts a fade for each monster that ends up knocked out. targetCount is reset and counted
	 * again so the immune display that follows knows how many slots to show.
	 */
	private void applyAction() {
		for (int i = 0; i < targetHit.length; ++i) {
			immuneFlags[i] = false;
		}
		targetCount = 0;
		switch (targetType) {
			case 1:
			case 7:
				if (targetHit[0]) {
					resolver.applyEffects(activeUnit, actors[activeUnit.targetIndex]);
				}
				actors[activeUnit.targetIndex].updateSprite();
				targetCount = 1;
				break;
			// A monster knocked out by the hit gets no immune mark and leaves targetCount at 0.
			case 5:
				if (targetHit[0]) {
					resolver.applyEffects(activeUnit, enemyUnits[activeUnit.targetIndex]);
					immuneFlags[targetCount] = CombatResolver.stateResisted;
				}
				enemyUnits[activeUnit.targetIndex].updateSprite();
				if (isKnockedOut(enemyUnits[activeUnit.targetIndex])) {
					monsterPixels[activeUnit.targetIndex] = loadMonsterImage(enemyUnits[activeUnit.targetIndex], enemyUnits[activeUnit.targetIndex].unit.imagePath, 0);
					fadeTicks = 5;
					fadingMonsters[activeUnit.targetIndex] = true;
					fading = true;
					immuneFlags[targetCount] = false;
				} else {
					targetCount = 1;
				}
				break;
			case 2:
				for (int i = 0; i < partySize; ++i) {
					if (!isKnockedOut(actors[i])) {
						if (targetHit[i]) {
							resolver.applyEffects(activeUnit, actors[i]);
						}
						actors[i].updateSprite();
						targetCount++;
					}
				}
				break;
			// Counts every monster, standing or not, so slot i matches monster i for immuneFlags.
			case 6:
				for (int i = 0; i < monsterCount; ++i) {
					if (!isKnockedOut(enemyUnits[i])) {
						if (targetHit[i]) {
							resolver.applyEffects(activeUnit, enemyUnits[i]);
							immuneFlags[i] = CombatResolver.stateResisted;
						}
						enemyUnits[i].updateSprite();
						if (isKnockedOut(enemyUnits[i])) {
							monsterPixels[i] = loadMonsterImage(enemyUnits[i], enemyUnits[i].unit.imagePath, 0);
							fadeTicks = 5;
							fadingMonsters[i] = true;
							fading = true;
							immuneFlags[i] = false;
						}
					}
					targetCount++;
				}
				break;
			// Kinds 3 and 4 only refresh the sprites of members still knocked out.
			case 3:
				if (isKnockedOut(actors[activeUnit.targetIndex])) {
					actors[activeUnit.targetIndex].updateSprite();
				}
				targetCount++;
				break;
			case 4:
				for (int i = 0; i < partySize; ++i) {
					if (isKnockedOut(actors[i])) {
						actors[i].updateSprite();
					}
					targetCount++;
				}
				break;
		}
	}

	/**
	 * Victory is decided by sprite visibility alone, not by HP or stance.
	 */
	private boolean isAllMonstersHidden() {
		for (int i = 0; i < monsterCount; ++i) {
			if (enemyUnits[i].sprite.isVisible()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs once per slot after the action: deals percentage damage from the unit's states, then
	 * lets states expire for this turn. When damage is dealt, the numbers go through the normal
	 * phase 2 display and the sprite is refreshed when they end.
	 */
	private void applyStateDamage(final BattleSprite actor) {
		int dot = StateInfo.getDamagePercent(actor.states);
		if (dot != 0) {
			// damage over time is a percentage of the unit's max HP
			final int damage = actor.getMaxHp() * dot / 100;
			actor.unit.hp -= damage;
			showingNumbers = true;
			targetCount = 1;
			targetHit[0] = true;
			showDamage[0] = true;
			critical = false;
			addDamageNumber(0, damage, actor.sprite, actor.side);
		}
		StateInfo.expireStates(actor.states, turn);
		// Without damage nothing is displayed, so the sprite is refreshed at once.
		if (dot == 0) {
			actor.updateSprite();
		}
	}

	/**
	 * Builds the victory message list and hands out rewards from every knocked-out monster: item
	 * drops, experience and gold. A monster that fled is hidden but not knocked out, so it gives
	 * nothing.
	 */
	private void dropItems() {
		int experience = 0;
		int gold = 0;
		if (messages == null) {
			messages = new Vector();
		}
		messages.addElement(TextResources.getVictoryText());
		for (int i = 0; i < monsterCount; ++i) {
			if (isKnockedOut(enemyUnits[i])) {
				for (int j = 0; j < CharacterStats.DROP_COUNT; ++j) {
					final int dropItemId = enemyUnits[i].unit.dropItemIds[j];
					final int dropRate = enemyUnits[i].unit.dropRates[j];
					// A stored switch of 0 means no condition; any other value v tests switch v -
					// 1.
					if (enemyUnits[i].unit.dropSwitches[j] - 1 == -1 || GameEngine.instance.settings.switches[enemyUnits[i].unit.dropSwitches[j] - 1]) {
						// roll 1..1000 against the drop rate
						final int rand = (Layout.random.nextInt() >>> 16) % 1000 + 1;
						// Console trace of the item id, its drop rate and the roll.
						System.out.println(enemyUnits[i].unit.dropItemIds[j] + " 物品掉落率：" + dropRate + " 本次開獎號碼：" + rand);
						// A rate of 250 drops on rolls 1..250, a 25% chance; 0 never drops and
						// 1000 always does.
						if (rand <= dropRate) {
							System.out.println(enemyUnits[i].unit.dropItemIds[j] + " 有掉落！");
							messages.addElement(TextResources.getGainedPrefix() + CameraView.lookup(dropItemId).name);
							inventory.addItem(dropItemId, 1);
						}
					}
				}
				experience += enemyUnits[i].unit.exp;
				gold += enemyUnits[i].unit.gold;
			}
		}
		messages.addElement(TextResources.getGainedPrefix() + TextResources.getExpPrefix() + experience);
		messages.addElement(TextResources.getGainedPrefix() + TextResources.getGoldPrefix() + gold);
		// Every member below maxLevel gets the full experience, knocked out or not;
		// updateStatsOnLevelUp may append level-up lines to messages.
		for (int i = 0; i < partySize; ++i) {
			if (actors[i].unit.level < actors[i].unit.maxLevel) {
				actors[i].unit.exp += experience;
			}
			CombatResolver.updateStatsOnLevelUp(actors[i].unit, messages);
		}
		inventory.addMoney(gold);
		messageIndex = 0;
	}

	private boolean isPartyDefeated() {
		for (int i = 0; i < partySize; ++i) {
			if (!isKnockedOut(actors[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every 15 frames steps the state icon cycle through 0..8; drawEnemies takes the step modulo
	 * each unit's state count.
	 */
	private void tickAnimation() {
		if (--animTimer == 0) {
			animTimer = 15;
			stateIconStep = (stateIconStep + 1) % 9;
		}
	}

	/**
	 * Sets the message line for the current menu focus. In target choice it names the target, or a
	 * whole-side label for kinds 2, 4 and 6; in the lists it shows the highlighted entry's
	 * description, using the same reversed skill index as the list.
	 */
	private void updateStatusText() {
		switch (menuMode) {
			case 0:
				message = actors[actorIndex].unit.name + TextResources.getActingText();
				break;
			case 1:
				switch (targetType) {
					case 1:
					case 3:
						message = TextResources.getTargetLabel() + actors[targetIndex].unit.name;
						break;
					case 5:
						message = enemyUnits[targetIndex].unit.name;
						break;
					// Self-targeting always names the acting member.
					case 7:
						message = TextResources.getTargetLabel() + actors[actorIndex].unit.name;
						break;
					case 2:
					case 4:
						message = TextResources.getAllyAllText();
						break;
					case 6:
						message = TextResources.getEnemyAllText();
						break;
				}
				break;
			case 2:
				if (skillList.size() > 0) {
					message = ((Skill) skillList.elementAt(skillList.size() - 1 - skillOffset)).description;
				}
				break;
			case 3:
				if (usableItems.size() > 0) {
					message = ((CameraView) usableItems.elementAt(itemOffset)).description;
				}
				break;
		}
	}

	/**
	 * Draws 22 black bands 10 pixels apart, each loadingStep pixels tall. Nothing else is drawn
	 * while loading, so the bands thicken on top of the last frame until, at step 10, they cover
	 * the whole 220-pixel height.
	 */
	private void drawOverlay() {
		if (overlayMode == 1) {
			return;
		}
		if (overlayMode == 2) {
			graphics.setColor(0);
			for (int i = 0; i < 22; ++i) {
				graphics.fillRect(originX, originY + i * 10, 176, loadingStep);
			}
		}
	}

    /**
     * Draws one battle frame back to front: background, party, monsters, command bar, message,
     * pointers, then the effect scene and its numbers. The status panel is repainted only on
     * frames where needsRedraw is set; on other frames the GameCanvas buffer keeps whatever that
     * area already holds.
     */
    public final void paintFrame() {
        drawBackground();
        drawActors();
        drawEnemies();

        drawCommandBar();
        drawMessage();

        drawPointers();

        drawRenderedScene();

        if (needsRedraw) {
            stateBackground.setPosition(Layout.panelBackgroundX, Layout.panelBackgroundY);
            stateBackground.paint(graphics);
            switch (panelMode) {
                case (0):
                    for (int i = 0; i < partySize; i++) {
                        drawActorSlot(i);
                    }
                    break;

                case (2):
                    updateStatusText();
                    drawSkillPanel();
                    break;

                case (3):
                    updateStatusText();
                    drawItemList(graphics, usableItems, itemIcons,
                            itemOffset, currentPage, itemsPerPage, maxPage,
                            listColumns, 88, 19);
                    break;

                default:
                    break;
            }
            needsRedraw = false;
        }

        if (GameEngine.instance != null){
            // Particles are drawn last, over everything else, when a game engine exists.
            GameEngine.instance.paintParticles(0,20,176,100,50,graphics,0,0,false);
        }

    }

    // Up to the eighth step the whole scene is drawn, afterwards the translucent shade is laid over it on every third step.
    private void paintFade() {
        // Over wipeoutTicks 9 to 40 the shade is laid eleven times, at 9, 12, ... 39, each pass
        // darkening the frame further.
        if (wipeoutTicks <= 8) {
            paintFrame();
            return;
        }
        if (wipeoutTicks%3 == 0) {
            graphics.drawRGB(wipeoutShade, 0, bufferWidth, Layout.originX, Layout.originY, bufferWidth, bufferHeight, true);
        }
    }

    /**
     * Draws pointers only during command input. The acting member always gets one (frame 1 while a
     * target is being chosen), and target choice adds pointers on the chosen unit or on every unit
     * of a group.
     */
    private void drawPointers() {
        if (state == 1)
        {

            switch (menuMode) {
                case (0):
                    drawActorPointer(actors[actorIndex].sprite, false, 0, 0);
                    break;

                case (1):
                    drawActorPointer(actors[actorIndex].sprite, true, 0, 0);

                    switch (targetType) {
                        case (1):
                        case (3):
                            drawActorPointer(actors[targetIndex].sprite, false, -5, 5);
                            break;

                        case (5):
                            drawActorPointer(enemyUnits[targetIndex].sprite, false, 0, 15);
                            break;

                        case (6):
                            for (int i = 0; i < monsterCount; i++) {
                                if (!isKnockedOut(enemyUnits[i])) {
                                    if (enemyUnits[i].sprite.isVisible()) {
                                        drawActorPointer(enemyUnits[i].sprite, false, 0, 15);
                                    }
                                }
                            }
                            break;

                        case (2):
                        case (4):
                            for (int i = 0; i < partySize; i++) {
                                drawActorPointer(actors[i].sprite, false, -5, 5);
                            }
                            break;

                        case (7):
                            drawActorPointer(actors[actorIndex].sprite, false, -5, 5);
                            break;
                    }
                    break;

                case (2):
                    drawActorPointer(actors[actorIndex].sprite, false, 0, 0);
                    break;

                case (3):
                    drawActorPointer(actors[actorIndex].sprite, false, 0, 0);
                    break;
            }
        }
    }

    /**
     * Centres the pointer horizontally on the target, then shifts it right by dx; a positive dy
     * moves it up.
     */
    private void drawActorPointer(Sprite target, boolean selected, int dx, int dy) {
        int vx, vy;

        vx = target.getX() + (target.getWidth() - pointer.getWidth()) / 2 + dx;
        vy = target.getY() - dy;
        pointer.setFrame(((selected) ? 1 : 0));
        pointer.setPosition(vx, vy);
        pointer.paint(graphics);
    }

    public final void drawBackground() {
        background.paint(graphics);
    }

    /**
     * Draws the message line for the current state: centred text for commands and targets, a
     * scrolling window for long descriptions in the lists, action text in state 2 and the result
     * messages in states 3 and 4.
     */
    private void drawMessage() {
        if (state == 1) {
            graphics.setColor(0xFFFFFF);

            switch (menuMode) {
                case (0):
                case (1):
                    graphics.drawString(message, Layout.messagePoints[2], Layout.messagePoints[3], Graphics.TOP | Graphics.HCENTER);
                    return;

                case (2):
                case (3): {
                    int nLen = message.length();
                    // Long messages scroll through a window of visibleChars characters.
                    if (nLen <= visibleChars) {
                        graphics.drawString(message, Layout.messagePoints[2], Layout.messagePoints[3], Graphics.TOP | Graphics.HCENTER);
                    } else if (nLen - scrollStart >= visibleChars) {
                        // The window starts 80 pixels left of centre; a pending shift moves it
                        // right by whole characters and drops as many from its end.
                        graphics.drawSubstring(message, scrollStart, visibleChars - scrollShift, Layout.messagePoints[2] - 80 + scrollShift
                                * charWidth, Layout.messagePoints[3], Graphics.TOP | Graphics.LEFT);

                    } else if (scrollStart < nLen) {
                        graphics.drawSubstring(message, scrollStart, nLen - scrollStart - scrollShift, Layout.messagePoints[2] - 80
                                + scrollShift * charWidth, Layout.messagePoints[3], Graphics.TOP | Graphics.LEFT);
                    }

                    // Scrolling steps every 300 ms, with a 2000 ms pause when the window is back
                    // at the start with no shift. Each step first uses up the shift, then moves
                    // the start one character on; past nLen + 2 the text comes back from the right
                    // with a shift of visibleChars - 1. For 20 characters and 13 visible, starts
                    // 1..7 show full windows, 8..19 a shrinking tail and 20..22 nothing.
                    currentTime = currentTime();
                    if (currentTime - lastScrollTime > 300 + ((scrollStart == 0) ? ((scrollShift == 0) ? 1700
                            : 0) : 0)) {
                        lastScrollTime = currentTime;

                        scrollShift--;

                        if (scrollShift < 0) {
                            scrollShift = 0;
                            scrollStart++;
                        }

                        if (scrollStart >= nLen + 3) {
                            scrollStart = 0;
                            scrollShift = visibleChars - 1;
                        }
                    }
                }
                break;
            }

        } else if (state == 2) {
            // During phase 2 a critical attack shows in orange and a skill name in yellow, until
            // the effect's last frame.
            if (actionPhase == 2) {
                if (activeUnit.actionKind == 0) {
                    if (critical) {
                        if (actionTimer <= 1) {
                            return;
                        }

                        graphics.setColor(0xFFCC99);
                        graphics.drawString(message, Layout.messagePoints[2], Layout.messagePoints[3], Graphics.TOP | Graphics.HCENTER);
                    } else {
                        return;
                    }
                } else if (activeUnit.actionKind == 1) {
                    if (actionTimer <= 1) {
                        return;
                    }

                    graphics.setColor(0xffff00);
                    graphics.drawString(message, Layout.messagePoints[2], Layout.messagePoints[3], Graphics.TOP | Graphics.HCENTER);
                } else {
                    return;
                }
            } else if (actionPhase == 5) {
                // The escape text shows only during the 500 ms wait of phase 5.
                if (frameTime - startTime < 500) {
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(message, Layout.messagePoints[2], Layout.messagePoints[3], Graphics.TOP | Graphics.HCENTER);
                }
            }

        } else if (state == 3 || state == 4) {
            graphics.setColor(0xFFFFFF);
            // Victory and defeat show one message at a time; once messageIndex passes the end
            // nothing is drawn.
            if (messages.size() <= 0) {
                return;
            }
            if (messageIndex >= messages.size()) {
                return;
            }

            graphics.drawString((String) messages.elementAt(messageIndex), Layout.messagePoints[2],
                    Layout.messagePoints[3], Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws the 128 x 24 strip cut by loadBackgroundStrip, which must have run first.
     */
    public final void drawBackgroundStrip() {
        backgroundStrip.setPosition(Layout.messagePoints[0], Layout.messagePoints[1]);
        backgroundStrip.paint(graphics);
    }

    /**
     * Members that are ready animate; the others hold their current frame.
     */
    public final void drawActors() {
        for (int i = 0; i < partySize; i++) {

            if (isReady(actors[i])) {
                actors[i].sprite.nextFrame();
            }

            actors[i].sprite.paint(graphics);
        }
    }

    /**
     * Paints every monster sprite, then, for standing visible monsters with states, one state icon
     * at a time chosen by stateIconStep. The icon's y adds (height / 2 + animTimer) / 4 to posY,
     * so with height 40 it moves from 8 to 5 pixels as animTimer falls from 15 to 1.
     */
    public final void drawEnemies() {
        int i;

        for (i = 0; i < monsterCount; i++) {
            enemyUnits[i].sprite.paint(graphics);
        }

        for (i = 0; i < monsterCount; i++) {
            Vector states = enemyUnits[i].states;
            if (!isKnockedOut(enemyUnits[i])) {
                if (enemyUnits[i].sprite.isVisible() && states != null && states.size() > 0) {
                    StateInfo info = (StateInfo) states.elementAt(stateIconStep % states.size());
                    if (info != null && info.iconFrame >= 0)
                    {
                        this.stateIcons.setFrame(info.iconFrame);
                        this.stateIcons.setPosition(enemyUnits[i].sprite.getX(),enemyUnits[i].posY+(enemyUnits[i].height/2+animTimer)/4);
                        this.stateIcons.paint(graphics);
                    }
                }
            }
        }
    }

    public final void drawCommandBar() {

        commandBottom.setPosition(Layout.commandBarPoints[0], Layout.commandBarPoints[1]);
        commandBottom.paint(graphics);

        // During resolution the command bar is shaded; during input the highlight moves 31 pixels
        // per command.
        if (state == 2) {
            graphics.drawRGB(commandBarShade, 0, areaWidth,
                    Layout.commandBarPoints[4], Layout.commandBarPoints[5], areaWidth,
                    areaHeight, true);

        } else if (state == 1) {
            commandSelect.setFrame(commandIndex);
            commandSelect.setPosition(Layout.commandBarPoints[2] + commandIndex * 31,
                    Layout.commandBarPoints[3]);
            commandSelect.paint(graphics);
        }
    }

    /**
     * Draws member i's panel 60 pixels right of the previous one: a name plate framed by stance,
     * HP and MP numbers with 33-pixel gauges, and the state icons.
     */
    private void drawActorSlot(int i) {
        CharacterStats	battler;
        int		xoffs;

        // clampStats runs before anything reads hp or mp for display.
        actors[i].clampStats();

        battler = actors[i].unit;

        xoffs	= i * 60;

        actors[i].namePlate = loadSprite(actors[i].namePlate, "battle/", battler.spriteName, 54, 18);

        // Stances 0, 1, 2, 3 map to plate frames 0, 2, 3, 1; stance 2 is knocked out.
        switch (actors[i].stance) {
            case (0):
                actors[i].namePlate.setFrame(0);
                break;

            case (1):
                actors[i].namePlate.setFrame(2);
                break;

            case (2):
                actors[i].namePlate.setFrame(3);
                break;

            case (3):
                actors[i].namePlate.setFrame(1);
                break;
        }

        actors[i].namePlate.setPosition((Layout.heroPanelPoints[0] + xoffs),
                Layout.heroPanelPoints[1]);
        actors[i].namePlate.paint(graphics);

        bar.setPosition(Layout.heroPanelPoints[2] + xoffs, Layout.heroPanelPoints[3]);
        bar.paint(graphics);

        drawNumber(graphics, whiteNumberSmall, battler.hp,
                Layout.heroPanelPoints[4] + xoffs, Layout.heroPanelPoints[5], -1, Graphics.TOP | Graphics.RIGHT);
        drawGauge(graphics, hpBar, battler.hp,
                actors[i].getMaxHp(), Layout.heroPanelPoints[8] + xoffs, Layout.heroPanelPoints[9], 33);
        drawNumber(graphics, whiteNumberSmall, battler.mp,
                Layout.heroPanelPoints[10] + xoffs, Layout.heroPanelPoints[11], -1, Graphics.TOP | Graphics.RIGHT);
        drawGauge(graphics, mpBar, battler.mp,
                actors[i].getMaxMp(), Layout.heroPanelPoints[14] + xoffs, Layout.heroPanelPoints[15], 33);

        Vector states = actors[i].states;
        int j;
        StateInfo info;
        if (states != null) {
            for (j=0; j< states.size(); j++ ) {
                info = (StateInfo) states.elementAt(j);
                if (info != null && info.iconFrame >= 0) {
                    stateIcons.setFrame(info.iconFrame);
                    // Icons overlap by half their width, starting at the name plate.
                    stateIcons.setPosition(Layout.heroPanelPoints[0] + xoffs + (j * stateIcons.getWidth() / 2), Layout.heroPanelPoints[1]);
                    stateIcons.paint(graphics);
                }
            }
        }

    }

    /**
     * Draws the skill panel: background, the MP cost label and, if there are skills, the grid.
     */
    private void drawSkillPanel() {
        stateBackground.setPosition(Layout.panelBackgroundX, Layout.panelBackgroundY);
        stateBackground.paint(graphics);

        mpCostSprite.setPosition(Layout.mpCostLabelX, Layout.mpCostLabelY);
        mpCostSprite.paint(graphics);

        if (skillList.size() > 0) {
            drawSkillGrid(graphics, skillList, skillIcons,
                    skillOffset, skillPage, skillsPerPage, maxSkillPageNum,
                    listColumns, 88, 19);
        }
    }

    /**
     * Draws one page of skills in columns. Entry numbers count from the end of entries, matching
     * skillOffset. The selected entry gets the highlight bar, its MP cost and, when the selection
     * has changed, a reset of the description scroll.
     */
    private void drawSkillGrid(Graphics graphics, Vector entries, Sprite sprite,
                               int selected, int page, int perPage, int maxPage, int columns, int spacingX, int spacingY) {
        int    row, column, shown, entry;
        Skill  skill;

        if (entries.size() > 0) {
            // The last page shows only the remainder: 7 skills at 3 per page leave 1 on page 2 of
            // pages 0..2.
            if (page == maxPage - 1) {
                if (entries.size() % perPage != 0) {
                    shown = entries.size() % perPage;
                } else {
                    shown = perPage;
                }
            } else {
                shown = perPage;
            }

            for (int i = 0; i < shown; i++) {
                entry	= page * perPage + i;
                skill = (Skill) entries.elementAt(entries.size() - 1 - entry);
                
                column = i % columns;
                row = i / columns;
                
                // 0xf84 is the normal text colour; the selected colour and the grey for
                // unaffordable skills are set after it and take precedence.
                graphics.setColor(0xf84);
                
                if (selected == entry) {
                    
                    // The bar width is cut to the pixels left before the right edge of the
                    // 128-pixel view.
                    graphics.drawRGB(highlightPixels, 0, highlightWidth, Layout.listPoints[0] + column * spacingX, Layout.listPoints[1] + row * spacingY, Math.min(highlightWidth, TitleScreen.offsetX + 128 - Layout.listPoints[0] - column * spacingX), highlightHeight, true);
                    
                    drawNumber(graphics, this.redNumberSmall, skill.mpCost, Layout.listPoints[6], Layout.listPoints[7], -1, Graphics.TOP | Graphics.RIGHT);
                    
                    graphics.setColor(0x69FFEF);
                    
                    if (scrollEntry != selected) {
                        scrollEntry = selected;
                        scrollStart = 0;
                        scrollShift = 0;
                    }
                }
                
                sprite.setFrame(((Skill) entries.elementAt(entries.size() - 1 - entry)).iconFrame);
                sprite.setPosition(Layout.listPoints[2] + column * spacingX, Layout.listPoints[3] + row * spacingY);
                sprite.paint(graphics);
                
                // skills that cost more MP than the actor has are greyed out
                if (actors[actorIndex].unit.mp < skill.mpCost) {
                    graphics.setColor(0x86898B);
                }
                
                graphics.drawString(((Skill) entries.elementAt(entries.size() - 1 - entry)).name, Layout.listPoints[4] + column * spacingX, Layout.listPoints[5] + row * spacingY, Graphics.TOP | Graphics.LEFT);
            }
            
            // Up and down arrows show when earlier or later pages exist.
            if(page > 0) {
                infoUpdown.setFrame(0);
                infoUpdown.setPosition(Layout.scrollArrowPoints[0], Layout.scrollArrowPoints[1]);
                infoUpdown.paint(graphics);
            }
            
            if(page < maxPage-1) {
                infoUpdown.setFrame(1);
                infoUpdown.setPosition(Layout.scrollArrowPoints[2], Layout.scrollArrowPoints[3]);
                infoUpdown.paint(graphics);
            }
        }
    }

    /**
     * Same paging and highlight as the skill grid, but entries are read in stored order and each
     * row also shows its count from usableItemCounts.
     */
    private void drawItemList(Graphics graphics, Vector entries, Sprite sprite,
                              int selected, int page, int perPage, int maxPage, int columns, int spacingX, int spacingY) {
        int    row, column, shown, entry;

        if (entries.size() > 0) {
            if (page == maxPage - 1) {
                if (entries.size() % perPage != 0) {
                    shown = entries.size() % perPage;
                } else {
                    shown = perPage;
                }
            } else {
                shown = perPage;
            }

            for (int i = 0; i < shown; i++) {
                entry	= page * perPage + i;

                column = i % columns;
                row = i / columns;

                graphics.setColor(0xf84);

                if (selected == entry) {

                    graphics.drawRGB(highlightPixels, 0, highlightWidth, Layout.listPoints[0] + column * spacingX, Layout.listPoints[1] + row * spacingY, Math.min(highlightWidth, TitleScreen.offsetX + 128 - Layout.listPoints[0] - column * spacingX), highlightHeight, true);

                    graphics.setColor(0x69FFEF);

                    if (scrollEntry != selected) {
                        scrollEntry = selected;
                        scrollStart = 0;
                        scrollShift = 0;
                    }
                }

                CameraView item = (CameraView) entries.elementAt(entry);
                // Items whose classIds contain the acting member's class are greyed; FIRE in the
                // item list refuses them the same way.
                if (item.classIds != null)
                {
                    for (int j = 0; j < item.classIds.length; j++) {
                        if (item.classIds[j] == actors[actorIndex].unit.classId) {
                            graphics.setColor(0x86898B);
                            break;
                        }
                    }
                }

                sprite.setFrame(item.kind);
                sprite.setPosition(Layout.listPoints[2] + column * spacingX, Layout.listPoints[3] + row * spacingY);
                sprite.paint(graphics);

                graphics.drawString(item.name, Layout.listPoints[4] + column * spacingX, Layout.listPoints[5] + row * spacingY, Graphics.TOP | Graphics.LEFT);

                int count = ((Integer)usableItemCounts.elementAt(entry)).intValue();
                // In a single column the count moves 20 pixels further right.
                drawNumber(graphics, this.whiteNumberSmall, count, Layout.listPoints[8] + column * spacingX + (columns == 1 ? 20 : 0), Layout.listPoints[9] + row * spacingY, -1, Graphics.TOP | Graphics.RIGHT);
            }

            if(page > 0) {
                infoUpdown.setFrame(0);
                infoUpdown.setPosition(Layout.scrollArrowPoints[0], Layout.scrollArrowPoints[1]);
                infoUpdown.paint(graphics);
            }

            if(page < maxPage-1) {
                infoUpdown.setFrame(1);
                infoUpdown.setPosition(Layout.scrollArrowPoints[2], Layout.scrollArrowPoints[3]);
                infoUpdown.paint(graphics);
            }
        }
    }

    /**
     * Works only in state 2: draws the running effect while actionTimer is positive, using the
     * sprite set that matches the acting side, then damage or miss numbers, immune marks and
     * fading monsters.
     */
    private void drawRenderedScene() {
        Renderer render;

        if (state == 2) {
            if (actingSide == 0) {
                if (actionTimer > 0) {
                    render = Renderer.getInstance();
                    render.render(graphics,
                            actionTimer,
                            actionQueue[actionSlot][1],
                            activeUnit.targetIndex,
                            actors,
                            enemyUnits,
                            actorEffectSprite,
                            effectSprite,
                            monsterPixels,
                            targetHit);
                }

            } else if (actingSide == 1) {
                if (actionTimer > 0) {
                    render = Renderer.getInstance();
                    render.renderWithSprites(graphics,
                            actionTimer,
                            actionQueue[actionSlot][1],
                            activeUnit.targetIndex,
                            actors,
                            enemyUnits,
                            targetEffectSprites,
                            effectSprite,
                            monsterPixels,
                            targetHit);
                }
            }

            if (showingNumbers) {

                for (int i = 0; i < targetCount; i++) {
                    // Slots that missed show the miss sprite at the same bouncing spot.
                    if (showDamage[i]) {
                        drawDamageNumber(damageInfo[i], damageDigits[i]);

                    } else {
                        drawMiss(damageInfo[i]);
                    }
                }
            }

            if (showingImmune) {
                for (int i = 0; i < targetCount; i++) {
                    if (immuneFlags[i]) {
                        drawImmune(damageInfo[i]);
                    }
                }
            }

            for (int i = 0; i < monsterCount; i++) {
                if (fadingMonsters[i]) {
                    // Alpha drops by 50 on every paint and the array is changed in place, so over
                    // the five fade frames an opaque pixel is drawn at 205, 155, 105, 55 and 5.
                    monsterPixels[i] = fadeAlpha(monsterPixels[i], 50);
                    graphics.drawRGB(monsterPixels[i], 0, enemyUnits[i].sprite.getWidth(), enemyUnits[i].sprite.getX(), enemyUnits[i].sprite.getY(), enemyUnits[i].sprite.getWidth(), enemyUnits[i].sprite.getHeight(), true);
                }
            }
        }
    }

    /**
     * Reads the key state once per frame but acts only when more than three frames have passed
     * since the last key, so a held key repeats every fourth frame. Keys are compared with ==, so
     * two keys pressed together match no case.
     */
    private void processInput() {
        int			key, i;

        key = gameCanvas.getKeyStates();

        // keyDelay grows every frame and is cleared by any key.
        if (++keyDelay > 3) {
            // Debug keys, enabled by a setting: GAME_B wins at once and GAME_D refills every
            // member's HP and MP.
            if (Settings.battleDebugKeys) {

                if (key == GameCanvas.GAME_B_PRESSED) {// 0x400
                    won = true;
                    stopBattle();
                }

                    if (key == GameCanvas.GAME_D_PRESSED)// 0x1000
                     {
                        for (i = 0; i < actors.length; i++) {
                          actors[i].unit.hp = actors[i].getMaxHp();
                          actors[i].unit.mp = actors[i].getMaxMp();
                        }
                        needsRedraw = true;
                    }
            }
            switch (state) {
                case (1):
                    handleCommandKey(key);
                    break;

                case (2):
                    // Cancelling during resolution turns auto battle off, so the menu opens when
                    // the round ends.
                    if (key == GameCanvas.GAME_C_PRESSED) {// 0x800
                        autoBattle = false;
                    }
                    break;

                case (3): {
                    // Any key steps through the result messages; stepping past the last one ends
                    // the battle.
                    if (key != 0) {
                        messageIndex++;
                        if (messageIndex > (messages.size() - 1)) {
                            stopBattle();
                            System.gc();
                        }

                        if (messageIndex == levelUpMessageIndex) {
                            loadBattleMusic("2201005.mid", 1);
                        }
                    }
                }
                break;
            }

            if (key != 0) {
                keyDelay = 0;
            }
        }
    }

	/**
	 * Target kinds used by menu validation; the other kinds are 2 and 4 (whole party) and 6 (all
	 * monsters).
	 */
	private static final int TARGET_ONE_HERO = 1;
	private static final int TARGET_ONE_FALLEN_HERO = 3;
	private static final int TARGET_ONE_MONSTER = 5;
	private static final int TARGET_SELF = 7;
	/**
	 * Stance value of a knocked-out unit.
	 */
	private static final int KNOCKED_OUT = 2;

	/**
	 * Handles one key during command input according to menuMode. Commands wrap 0..4 on left and
	 * right. In target choice every direction moves the target, skipping knocked-out or hidden
	 * monsters. In the lists, up and down move by a row and wrap, left and right move by one and
	 * stop at the ends, and the page number follows the offset.
	 */
	private void handleCommandKey(int keyCode) {
		switch (keyCode) {
			case GameCanvas.UP_PRESSED: {
				switch (menuMode) {
					case 0: {
						return;
					}

					case 1: {
						if (targetType == TARGET_ONE_MONSTER) {
							// Needs at least one standing, visible monster, or this loop never
							// stops.
							do {
								targetIndex--;
								if (targetIndex < 0) {
									targetIndex = monsterCount - 1;
								}

							} while (isKnockedOut(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.isVisible());

						} else if (targetType == TARGET_ONE_HERO || targetType == TARGET_ONE_FALLEN_HERO) {
							targetIndex--;
							if (targetIndex < 0) {
								targetIndex = partySize - 1;
							}

						} else if (targetType == TARGET_SELF) {
							targetIndex = actorIndex;
						}

						updateStatusText();

						return;
					}
					case 2: {
						// Moving up from the first entry of a page steps back by one instead of a
						// whole row. In two columns (3 per page), offset 3 goes to 2 and offset 4
						// also goes to 2.
						skillOffset -= (skillOffset > 0) && skillOffset % skillsPerPage == 0 ? 1 : listColumns;
						if (skillOffset < 0) {
							// Above the top wraps to the last skill and the last page.
							skillOffset = skillTotal - 1;
							skillPage = (maxSkillPageNum - 1);

						} else {
							skillPage = (skillOffset / skillsPerPage);
						}

						break;
					}
					case 3: {
						itemOffset -= listColumns;
						if (itemOffset < 0) {
							itemOffset = itemTotal - 1;
							currentPage = (maxPage - 1);
						} else {
							currentPage = itemOffset / itemsPerPage;
						}

						break;
					}
					default: {
						return;
					}
				}

				needsRedraw = true;
				break;
			}

			case GameCanvas.LEFT_PRESSED: {
				switch (menuMode) {
					case 0: {
						if (--commandIndex < 0) {
							commandIndex = 4;
						}

						// Moving off a refused escape restores the actor's prompt and clears
						// escapeAttempted, so the refusal cannot carry into the next command.
						if (escapeAttempted) {
							updateStatusText();

							escapeAttempted = false;
						}

						return;
					}

					case 1: {
						if (targetType == TARGET_ONE_MONSTER) {
							do {
								targetIndex--;
								if (targetIndex < 0) {
									targetIndex = monsterCount - 1;
								}

							} while (isKnockedOut(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.isVisible());

						} else if (targetType == TARGET_ONE_HERO || targetType == TARGET_ONE_FALLEN_HERO) {
							targetIndex--;
							if (targetIndex < 0) {
								targetIndex = partySize - 1;
							}

						} else if (targetType == TARGET_SELF) {
							targetIndex = actorIndex;
						}

						updateStatusText();

						return;
					}
					case 2: {
						skillOffset--;
						if (skillOffset < 0) {
							skillOffset = 0;
							skillPage = 0;

						} else {
							skillPage = (skillOffset / skillsPerPage);
						}

						break;
					}
					case 3: {
						itemOffset--;
						if (itemOffset < 0) {
							itemOffset = 0;
							currentPage = 0;
						} else {
							currentPage = itemOffset / itemsPerPage;
						}

						break;
					}
					default: {
						return;
					}
				}

				needsRedraw = true;
				break;
			}

			case GameCanvas.RIGHT_PRESSED: {
				switch (menuMode) {
					case 0: {
						if (++commandIndex > 4) {
							commandIndex = 0;
						}

						if (escapeAttempted) {
							updateStatusText();

							escapeAttempted = false;
						}

						return;
					}

					case 1: {
						if (targetType == TARGET_ONE_MONSTER) {
							do {
								targetIndex++;
								if (targetIndex > monsterCount - 1) {
									targetIndex = 0;
								}

							} while (isKnockedOut(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.isVisible());

						} else if (targetType == TARGET_ONE_HERO || targetType == TARGET_ONE_FALLEN_HERO) {
							targetIndex++;
							if (targetIndex > partySize - 1) {
								targetIndex = 0;
							}

						} else if (targetType == TARGET_SELF) {
							targetIndex = actorIndex;
						}

						updateStatusText();

						return;
					}
					case 2: {
						skillOffset++;
						if (skillOffset > skillTotal - 1) {
							skillOffset = skillTotal - 1;
							skillPage = (maxSkillPageNum - 1);

						} else {
							skillPage = (skillOffset / skillsPerPage);
						}

						break;
					}
					case 3: {
						itemOffset++;
						if (itemOffset > itemTotal - 1) {
							itemOffset = itemTotal - 1;
							currentPage = (maxPage - 1);
						} else {
							currentPage = itemOffset / itemsPerPage;
						}

						break;
					}
					default: {
						return;
					}
				}

				needsRedraw = true;
				break;
			}

			case GameCanvas.DOWN_PRESSED: {
				switch (menuMode) {
					case 0: {
						return;
					}

					case 1: {
						if (targetType == TARGET_ONE_MONSTER) {
							do {
								targetIndex++;
								if (targetIndex > monsterCount - 1) {
									targetIndex = 0;
								}

							} while (isKnockedOut(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.isVisible());

						} else if (targetType == TARGET_ONE_HERO || targetType == TARGET_ONE_FALLEN_HERO) {
							targetIndex++;
							if (targetIndex > partySize - 1) {
								targetIndex = 0;
							}

						} else if (targetType == TARGET_SELF) {
							targetIndex = actorIndex;
						}

						updateStatusText();

						return;
					}
					case 2: {
						// Mirror of the up rule: the last entry of a page steps forward by one. In
						// two columns, offset 2 goes to 3 and offset 0 goes to 2.
						skillOffset += (skillOffset > 0) && (skillOffset + 1) % skillsPerPage == 0 ? 1 : listColumns;

						// Past the end wraps to the first skill.
						if (skillOffset > skillTotal - 1) {
							skillOffset = 0;
							skillPage = 0;

						} else {
							skillPage = (skillOffset / skillsPerPage);
						}

						break;
					}
					case 3: {
						itemOffset += listColumns;
						if (itemOffset > itemTotal - 1) {
							itemOffset = 0;
							currentPage = 0;
						} else {
							currentPage = itemOffset / itemsPerPage;
						}

						break;
					}
					default: {
						return;
					}
				}

				needsRedraw = true;
				break;
			}

			case GameCanvas.FIRE_PRESSED: {
				// Remembered so that cancelling target choice returns here; only menuMode 0, 2 and
				// 3 lead into target choice.
				previousMenuMode = menuMode;

				switch (menuMode) {
					case 0: {
						switch (commandIndex) {
							case 0: {
								// Attack starts on the first standing, visible monster.
								targetIndex = 0;

								while (isKnockedOut(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.isVisible()) {
									targetIndex++;
								}

								targetType = TARGET_ONE_MONSTER;

								menuMode = 1;

								updateStatusText();

								return;
							}

							case 1: {
								menuMode = 2;
								needsRedraw = true;

								panelMode = menuMode;

								// If the member has no skills, the empty list stays open and the
								// message line is not changed.
								loadSkills(actorIndex);

								if (skillList.size() > 0) {
									updateStatusText();

									return;
								}

								break;
							}
							case 2: {
								menuMode = 3;
								needsRedraw = true;

								panelMode = menuMode;

								loadUsableItems();

								if (usableItems.size() > 0) {
									updateStatusText();

									return;
								}

								break;
							}
							case 3: {
								// A refused escape keeps escapeAttempted set along with the
								// refusal text; moving left or right clears both.
								escapeAttempted = true;

								if (escapeForbidden) {
									try {
										message = TextResources.getCannotEscapeText();
									} catch (Exception e) {
										e.printStackTrace();
									}

									return;
								}

								escapeAttempted = true;
								// One roll decides for the whole party; every member's action
								// becomes escape, and the round starts so that setState(2) can
								// show the result.
								escaped = CombatResolver.rollEscape(actors, enemyUnits);
								for (int i = 0; i < partySize; i++) {
									if (i < actorIndex && isReady(actors[i]) && !isKnockedOut(actors[i]) && actors[i].actionKind == 2) {
										inventory.addItem(CameraView.lookup(actors[i].actionId).id, 1); // an item chosen this round goes back
									}
									actors[i].actionKind = 3;
								}

								setState((byte) 2);
								break;
							}

							case 4: {
								autoBattle = true;
								// Auto battle sets every member to a plain attack on target 0;
								// phase 0 moves that target past fallen monsters when the attack's
								// target kind is 5.
								for (int i = 0; i < partySize; i++) {
									if (i < actorIndex && isReady(actors[i]) && !isKnockedOut(actors[i]) && actors[i].actionKind == 2) {
										inventory.addItem(CameraView.lookup(actors[i].actionId).id, 1); // an item chosen this round goes back
									}
									actors[i].actionKind = 0;
									actors[i].actionId = actors[i].unit.attackSkillId;
									actors[i].targetIndex = 0;
								}
								setState((byte) 2);
								return;
							}
							default: {
								break;
							}
						}

						break;
					}

					case 1: {
						// The command index doubles as the action kind: 0 attack, 1 skill, 2 item.
						actors[actorIndex].actionKind = (byte) commandIndex;
						actors[actorIndex].targetIndex = targetIndex;
						if (actors[actorIndex].actionKind == 2) {
							// Kind 1 items need a standing target and kind 3 items a knocked-out
							// one; on failure focus stays on target choice with an error message,
							// and cancel goes back to the list.
							if (currentItem.targetKind == TARGET_ONE_HERO) {
								if (isKnockedOut(actors[targetIndex])) {
									message = TextResources.getInvalidTargetText();
									previousMenuMode = 3;

									break;
								}

							} else if (currentItem.targetKind == TARGET_ONE_FALLEN_HERO) {
								if (!isKnockedOut(actors[targetIndex])) {
									message = TextResources.getInvalidTargetText();
									previousMenuMode = 3;

									break;
								}
							}

						} else if (actors[actorIndex].actionKind == 1) {
							if (currentSkill.targetKind == TARGET_ONE_HERO) {
								if (isKnockedOut(actors[targetIndex])) {
									message = TextResources.getInvalidTargetText();
									previousMenuMode = 2;

									break;
								}

							} else if (currentSkill.targetKind == TARGET_ONE_FALLEN_HERO) {
								if (!isKnockedOut(actors[targetIndex])) {
									message = TextResources.getInvalidTargetText();
									previousMenuMode = 2;

									break;
								}

							} else if (currentSkill.targetKind == TARGET_SELF) {
								// Self-targeting skills always aim at the acting member, who must
								// be standing.
								targetIndex = actorIndex;
								actors[actorIndex].targetIndex = targetIndex;
								if (isKnockedOut(actors[targetIndex])) {
									message = TextResources.getInvalidTargetText();
									previousMenuMode = 2;
									break;
								}

							}
						}

						if (actors[actorIndex].actionKind == 2) {
							// Removed now so the same item cannot be picked twice this round;
							// setState(2) puts it back before it is used.
							inventory.removeItem(currentItem.id, 1);

							actors[actorIndex].actionId = currentItem.id;
							currentItem = null;

						} else if (actors[actorIndex].actionKind == 0) {
							actors[actorIndex].actionId = actors[actorIndex].unit.attackSkillId;

						} else if (actors[actorIndex].actionKind == 1) {
							actors[actorIndex].actionId = currentSkill.id;
							currentSkill = null;
						}

						// move on to the next actor that can still act
						do {
							menuMode = 0;

							if (actorIndex == partySize - 1) {
								setState((byte) 2);
								break;
							}

							actorIndex++;

						} while (!isReady(actors[actorIndex]) || isKnockedOut(actors[actorIndex]));

						updateStatusText();

						commandIndex = 0;
						needsRedraw = true;

						panelMode = menuMode;
						break;
					}

					case 2: {
						if (skillList.size() > 0) {
							selectSkill();

							// A skill the member cannot afford is ignored and focus stays on the
							// list.
							if (actors[actorIndex].unit.mp < currentSkill.mpCost) {
								break;
							}

							// Party targets start at member 0 even if knocked out; the check on
							// confirm rejects invalid ones.
							targetIndex = 0;

							if (targetType == TARGET_ONE_MONSTER) {
								while (isKnockedOut(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.isVisible()) {
									targetIndex++;
								}
							}

							menuMode = 1;

							updateStatusText();

							return;
						}

						break;
					}

					case 3: {
						if (usableItems.size() > 0) {
							// classIds lists classes that cannot use the item.
							boolean isUsable = true;
							CameraView item = (CameraView) usableItems.elementAt(itemOffset);
							if (item.classIds != null) {
								for (int i = 0; i < item.classIds.length; i++) {
									if (item.classIds[i] == actors[actorIndex].unit.classId) {
										isUsable = false;
										break;
									}
								}
							}

							if (isUsable) {
								selectItem();

								targetIndex = 0;
								if (targetType == TARGET_ONE_MONSTER) {
									while (isKnockedOut(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.isVisible()) {
										targetIndex++;
									}
								}

								menuMode = 1;

								updateStatusText();

								needsRedraw = true;
								panelMode = 0;
							}
						}

						break;
					}
					default: {
						break;
					}
				}

				break;
			}

			case GameCanvas.GAME_C_PRESSED: {
				switch (menuMode) {
					case 0: {
						// Steps back to the previous member only if that member could act;
						// otherwise actorIndex is restored and nothing changes.
						if (actorIndex > 0) {
							actorIndex--;
							if (isReady(actors[actorIndex]) && !isKnockedOut(actors[actorIndex])) {
								// undo the item choice of the previous actor
								if (actors[actorIndex].actionKind == 2) {
									CameraView item = CameraView.lookup(actors[actorIndex].actionId);
									inventory.addItem(item.id, 1);
								}
							} else {
								actorIndex++;
							}
						}

						break;
					}

					case 1: {
						// Cancelling target choice reopens the panel it came from.
						menuMode = previousMenuMode;
						needsRedraw = true;
						panelMode = menuMode;
						break;
					}

					case 2:
					case 3: {
						menuMode = 0;
						needsRedraw = true;
						panelMode = menuMode;
						break;
					}

					default: {
						return;
					}
				}

				updateStatusText();
				break;
			}
			default:
		}
	}

	/**
	 * Knocked out means stance 2; hp is not checked.
	 */
	private static boolean isKnockedOut(final BattleSprite unit) {
		if (unit.stance == KNOCKED_OUT) {
			return true;
		}
		return false;
	}

	/**
	 * A null unit counts as not ready.
	 */
	private static boolean isReady(final BattleSprite unit) {
		if (unit == null) {
			return false;
		}

		return unit.active;
	}

	/**
	 * Advances the logic one frame for the current state. Victory (3) only waits for keys; defeat
	 * (4) counts fade ticks and ends the battle after 40.
	 */
	public final void updateFrame() {
		switch (state) {
			case 1: {
				tickAnimation();

				return;
			}
			case 2: {
				tickAnimation();
				updateBattle();
				return;
			}

			case 3: {
				return;
			}

			case 4: {
				if (++wipeoutTicks > 40) {
					stopBattle();
					System.gc();
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	/**
	 * Runs the whole battle on the calling thread and returns when it ends. Loading runs one step
	 * per pass along with the overlay; after that each frame paints, updates and reads input
	 * before flushing and sleeping 33 ms. An exception in a frame is logged, and the loop goes on
	 * with the next frame.
	 */
	public final void gameLoop() {
		while (state == 0) {
			loadStep();
			drawOverlay();
			gameCanvas.flushGraphics();
		}

		while (!finished) {
			try {
				switch (state) {
					case 1:
					case 2:
					case 3: {
						paintFrame();
						break;
					}

					case 4: {
						paintFade();
						break;
					}
					default: {
						break;
					}
				}

				// Logic runs after painting, so each frame shows the state from before its own
				// update.
				updateFrame();
				processInput();
				gameCanvas.flushGraphics();
				Thread.sleep(33L);

			} catch (Exception e) {
				System.err.println("run err!");
				e.printStackTrace();
			}
		}

		// Restores the full-canvas clip that the constructor narrowed.
		graphics.setClip(0, 0, TitleScreen.canvasWidth, TitleScreen.canvasHeight);
	}


    /**
     * Builds or sorts actionQueue. Type 2 lists the party and then the monsters, type 3 the
     * monsters and then the party, each with speed jittered by up to ±20%; type 0 sorts by that
     * value, highest first; type 1 deals the units into random slots.
     */
    private void initOrder(byte type) {
        switch (type) {
            case 0:
                // 將actionQueue的各項動作依數值由高到低排列
                for (int i = 0; i < actionCount - 1; i++) {
                    for (int j = 0; j < actionCount - 1 - i; j++) {
                        // Swaps only on strictly less, so equal values keep their listed order;
                        // this is why the listing chosen in setState(2) decides ties.
                        if (actionQueue[j][2] < actionQueue[j + 1][2]) {
                            int[] temp = actionQueue[j];
                            actionQueue[j] = actionQueue[j + 1];
                            actionQueue[j + 1] = temp;
                        }
                    }
                }
                break;
            case 1:
                // 將各單位隨機放入actionQueue的空位
                for (int i = 0; i < actionCount; i++) {
                    // A value of 0 marks a free slot during the shuffle.
                    actionQueue[i][2] = 0;
                }
                for (int i = 0; i < actionCount; i++) {
                    // Starts at a random slot and probes forward, wrapping, to the next free one.
                    int num = (random.nextInt() >>> 16) % actionCount;
                    while (actionQueue[num][2] != 0) {
                        num = (num + 1) % actionCount;
                    }
                    if (i < partySize) {
                        actionQueue[num][0] = 0;
                        actionQueue[num][1] = i;
                        actionQueue[num][2] = actors[i].getSpeed();
                    } else {
                        actionQueue[num][0] = 1;
                        actionQueue[num][1] = i - partySize;
                        actionQueue[num][2] = enemyUnits[i - partySize].getSpeed();
                    }
                }
                break;
            case 2:
                // Jitter example: the roll (r % 41 - 20) spans -20..20, so speed 50 with +15
                // becomes 50 + 750 / 100 = 57.
                for (int i = 0; i < actionCount; i++) {
                    if (i < partySize) {
                        actionQueue[i][0] = 0;
                        actionQueue[i][1] = i;
                        actionQueue[i][2] = actors[i].getSpeed();
                    } else {
                        actionQueue[i][0] = 1;
                        actionQueue[i][1] = i - partySize;
                        actionQueue[i][2] = enemyUnits[i - partySize].getSpeed();
                    }
                    // 加上亂數分數
                    actionQueue[i][2] += actionQueue[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
                }
                break;
            case 3:
                for (int i = 0; i < actionCount; i++) {
                    // 如果是敵人的ACTION
                    if (i < monsterCount) {
                        actionQueue[i][0] = 1;
                        actionQueue[i][1] = i;
                        actionQueue[i][2] = enemyUnits[i].getSpeed();
                    } else {
                        actionQueue[i][0] = 0;
                        actionQueue[i][1] = i - monsterCount;
                        actionQueue[i][2] = actors[i - monsterCount].getSpeed();
                    }
                    // 加上亂數分數
                    actionQueue[i][2] += actionQueue[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
                }
                break;
        }
    }

    /**
     * Replaces the current music with a MIDI file from /voice/battle/music, only when sound is on.
     * loopCount -1 loops without end and 1 plays once; any failure is only logged.
     */
    private void loadBattleMusic(String fileName, int loopCount) {
        if (OptionsMenu.soundOn) {
            stopMusic();//先停止原本的music
            try {
                InputStream is = openResource(getClass(), "/voice/battle/music/" + fileName);
                musicPlayer = Manager.createPlayer(is, "audio/midi");
                musicPlayer.prefetch();
                musicPlayer.setLoopCount(loopCount);
                // 初始化VolumeControl
                VolumeControl vc = (VolumeControl) musicPlayer.getControl("VolumeControl");
                vc.setLevel(OptionsMenu.getVolume());
                musicPlayer.start();
                // The stream is closed after start, once the player has prefetched from it.
                is.close();
            } catch (Exception e) {
                System.err.println("load background music err " + fileName);
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the troop background and pins it at the view origin.
     */
    private void loadBackground(String name) {
        background = loadSprite(background, "battle/background/", name, 0, 0);
        background.setPosition(Layout.originX, Layout.originY);
    }

    /**
     * Returns image unchanged when it is not null, so callers must clear a field to force a
     * reload. Otherwise it loads /images/<path><name> as a single-frame sprite when both frame
     * sizes are 0, or as a frame strip; a load failure is logged and returns null.
     */
    public static Sprite loadSprite(Sprite image, String path, String name, int frameWidth, int frameHeight) {
        if (image != null) {
            return image;
        }
        StringBuffer fileName = new StringBuffer();
        fileName.append("/images/");
        fileName.append(path);
        fileName.append(name);
        Sprite temp = null;
        try {
            if (frameWidth == 0 && frameHeight == 0) {
                temp = new Sprite(Image.createImage(fileName.toString()));
            } else {
                temp = new Sprite(Image.createImage(fileName.toString()), frameWidth, frameHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Cuts the top 128 x 24 pixels of the background image once; later calls keep the first strip.
     */
    public final void loadBackgroundStrip() {
        if (backgroundStrip != null) {
            return;
        }
        String fileName = "/images/battle/background/" + backgroundName;
        Image image = null;
        try {
            image = Image.createImage(fileName);
            backgroundStrip = new Sprite(Image.createImage(image, 0, 0, 128, 24, Sprite.TRANS_NONE));
        } catch (IOException e) {
            System.out.println("圖片名稱：" + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Draws a bar of length * now / max pixels, one column per pixel: a left cap, middle pieces
     * and a right cap. Scaling by 10000 keeps four digits of the ratio, so 45 of 120 over 33
     * pixels gives 3750 and then 12 pixels. max must be above 0, and now must stay below about
     * 214,748 for now * 10000 to fit in an int.
     */
    private static void drawGauge(Graphics graphics, Sprite image, int now, int max, int x, int y, int length) {
        int pixelPerPoint = length * (now * 10000 / max) / 10000;
        if (now != 0) {
            for (int i = x; i < pixelPerPoint + x; i++) {
                if (i == x) {
                    image.setFrame(0);
                } else if (i == pixelPerPoint + x - 1) {
                    image.setFrame(2);
                } else {
                    image.setFrame(1);
                }
                image.setPosition(i, y);
                image.paint(graphics);
            }
        }
    }

    /**
     * Returns row * col copies of one ARGB value, used as drawRGB sources.
     */
    private static int[] filledArray(int row, int col, int filler) {
        int[] temp = new int[row * col];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = filler;
        }
        return temp;

    }

    /**
     * Draws a slot's digits right to left with a bounce per digit: white for damage, green for
     * negative values, large white on a critical. Digit i is right-aligned at x - width * i, so
     * with 7-pixel digits and x 100 the ones digit's left edge is at 86 and the tens at 79. Each
     * bounce unit lifts a digit 3 pixels; counts above 4 have no table and draw nothing.
     */
    private void drawDamageNumber(int[] info, int[] digits) {
        Sprite image = null;
        if (info[0] >= 0) {
            image = whiteNumberMedium;
        } else if (info[0] < 0) {
            image = greenNumberMedium;
        }
        if (this.critical) {
            image = whiteNumberLarge;
        }
        int[] bounce = lookupBounce(info[3], info[4]);
        if (bounce != null) {
            for (int i = info[3]; i >= 1; i--) {
                int width = image.getWidth() * i;
                drawNumber(graphics, image, digits[i], info[1] - width, info[2] - bounce[i - 1] * 3, 0, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Uses the single-value bounce table with the slot's remaining frames.
     */
    private void drawMiss(int[] data) {
        int[] bounce = lookupBounce(0, data[4]);
        if (bounce != null) {
            missSprite.setPosition(data[1] - missSprite.getWidth() / 2, data[2] - bounce[0] * 3);
            missSprite.paint(graphics);
        }
    }

    private void drawImmune(int[] data) {
        int[] bounce = lookupBounce(0, data[4]);
        if (bounce != null) {
            immuneSprite.setPosition(data[1] - immuneSprite.getWidth() / 2, data[2] - bounce[0] * 3);
            immuneSprite.paint(graphics);
        }
    }

    // 依數字個數與動畫格數取得各位數的上下跳動量
    private static int[] lookupBounce(int digitCount, int tick) {
        switch (digitCount) {
            case 0:
                switch (tick) {
                    case 1:
                        return new int[]{0};
                    case 2:
                        return new int[]{0};
                    case 3:
                        return new int[]{0};
                    case 4:
                        return new int[]{1};
                    case 5:
                        return new int[]{0};
                    case 6:
                        return new int[]{1};
                    case 7:
                        return new int[]{0};
                    case 8:
                        return new int[]{1};
                    case 9:
                        return new int[]{2};
                    case 10:
                        return new int[]{1};
                    case 11:
                        return new int[]{0};
                    case 12:
                        return new int[]{0};
                    case 13:
                        return new int[]{0};
                    case 14:
                        return new int[]{0};
                }
                break;
            case 1:
                switch (tick) {
                    case 1:
                        return new int[]{0};
                    case 2:
                        return new int[]{0};
                    case 3:
                        return new int[]{0};
                    case 4:
                        return new int[]{1};
                    case 5:
                        return new int[]{0};
                    case 6:
                        return new int[]{1};
                    case 7:
                        return new int[]{0};
                    case 8:
                        return new int[]{1};
                    case 9:
                        return new int[]{2};
                    case 10:
                        return new int[]{1};
                    case 11:
                        return new int[]{0};
                    case 12:
                        return new int[]{0};
                    case 13:
                        return new int[]{0};
                    case 14:
                        return new int[]{0};
                }
                break;
            case 2:
                switch (tick) {
                    case 1:
                        return new int[]{0, 0};
                    case 2:
                        return new int[]{0, 0};
                    case 3:
                        return new int[]{0, 0};
                    case 4:
                        return new int[]{0, 0};
                    case 5:
                        return new int[]{1, 0};
                    case 6:
                        return new int[]{0, 1};
                    case 7:
                        return new int[]{1, 0};
                    case 8:
                        return new int[]{2, 1};
                    case 9:
                        return new int[]{3, 2};
                    case 10:
                        return new int[]{2, 3};
                    case 11:
                        return new int[]{1, 2};
                    case 12:
                        return new int[]{0, 1};
                    case 13:
                        return new int[]{0, 0};
                    case 14:
                        return new int[]{0, 0};
                }
                break;
            case 3:
                switch (tick) {
                    case 1:
                        return new int[]{0, 0, 0};
                    case 2:
                        return new int[]{0, 0, 0};
                    case 3:
                        return new int[]{0, 0, 0};
                    case 4:
                        return new int[]{0, 0, 0};
                    case 5:
                        return new int[]{1, 0, 0};
                    case 6:
                        return new int[]{0, 1, 0};
                    case 7:
                        return new int[]{1, 0, 1};
                    case 8:
                        return new int[]{0, 1, 0};
                    case 9:
                        return new int[]{1, 0, 1};
                    case 10:
                        return new int[]{2, 1, 0};
                    case 11:
                        return new int[]{3, 2, 1};
                    case 12:
                        return new int[]{2, 3, 2};
                    case 13:
                        return new int[]{1, 2, 3};
                    case 14:
                        return new int[]{0, 1, 2};
                }
                break;
            case 4:
                switch (tick) {
                    case 1:
                        return new int[]{0, 0, 0, 0};
                    case 2:
                        return new int[]{0, 0, 0, 0};
                    case 3:
                        return new int[]{0, 0, 0, 0};
                    case 4:
                        return new int[]{0, 0, 0, 0};
                    case 5:
                        return new int[]{1, 0, 0, 0};
                    case 6:
                        return new int[]{0, 1, 0, 0};
                    case 7:
                        return new int[]{1, 0, 1, 0};
                    case 8:
                        return new int[]{0, 1, 0, 1};
                    case 9:
                        return new int[]{1, 0, 1, 0};
                    case 10:
                        return new int[]{2, 1, 0, 1};
                    case 11:
                        return new int[]{3, 2, 1, 0};
                    case 12:
                        return new int[]{2, 3, 2, 1};
                    case 13:
                        return new int[]{1, 2, 3, 2};
                    case 14:
                        return new int[]{0, 1, 2, 3};
                }
                break;
        }
        return null;
    }

    /**
     * Draws a non-negative int with one sprite frame per decimal digit, spaced by the frame width
     * plus gap, after moving the start point for the anchor. Example: 305 with 7-pixel frames, gap
     * -1 and TOP | RIGHT at x 100 starts at 100 - 3 * 6 = 82 and draws at 82, 88 and 94. value
     * must not be negative, since each character is parsed as a digit frame.
     */
    private static void drawNumber(Graphics graphics, Sprite image, int value, int x, int y, int gap, int alignment) {
        int x1 = x;
        int y1 = y;

        // 計算位數
        int digit = 0;
        int temp = value;
        // Counts digits; 0 still counts as one digit.
        do {
            digit++;
        }
        while ((temp = temp / 10) != 0);
        switch (alignment) {// 依錨點對齊
            case Graphics.VCENTER | Graphics.HCENTER:
                x1 = x - digit * (image.getWidth() + gap) / 2;
                y1 = y - image.getHeight() / 2;
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                x1 = x;
                y1 = y - image.getHeight() / 2;
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                x1 = x - digit * (image.getWidth() + gap);
                y1 = y - image.getHeight() / 2;
                break;
            case Graphics.TOP | Graphics.HCENTER: {
                x1 = x - digit * (image.getWidth() + gap) / 2;
                y1 = y;
                break;
            }
            case Graphics.TOP | Graphics.LEFT: {
                x1 = x;
                y1 = y;
                break;
            }
            case Graphics.TOP | Graphics.RIGHT: {
                x1 = x - digit * (image.getWidth() + gap);
                y1 = y;
                break;
            }
            case Graphics.BOTTOM | Graphics.HCENTER: {
                x1 = x - digit * (image.getWidth() + gap) / 2;
                y1 = y - image.getHeight();
                break;
            }
            case Graphics.BOTTOM | Graphics.LEFT: {
                x1 = x;
                y1 = y - image.getHeight();
                break;
            }
            case Graphics.BOTTOM | Graphics.RIGHT: {
                x1 = x - digit * (image.getWidth() + gap);
                y1 = y - image.getHeight();
                break;
            }
            default:
                break;
        }
        String strNumber = String.valueOf(value);
        int length = strNumber.length();
        int space = image.getWidth() + gap;
        for (int i = 0; i < length; i++) {
            image.setFrame(Integer.parseInt(strNumber.substring(i, i + 1)));
            image.setPosition(x1 + space * i, y1);
            image.paint(graphics);
        }
    }

    /**
     * Returns a monster's ARGB pixels with opaque white made transparent, tinted when color is not
     * 0. The array is stored on the unit and tinted in place, so with pixel caching on, later
     * calls return it as last modified, tint and fade included.
     */
    public final int[] loadMonsterImage(BattleSprite actor, String name, int color) {
        Image image = null;
        if (Settings.cachePixels && actor.pixels != null) {
            return actor.pixels;
        } else {
            try {
                // If loading fails, image stays null and reading its size below throws.
                image = Image.createImage("/images/battle/monster/" + name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            actor.pixels = new int[image.getHeight() * image.getWidth()];
            image.getRGB(actor.pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            // 將不透明白色改為透明
            for (int i = 0; i < actor.pixels.length; i++) {
                if (actor.pixels[i] == 0xffffffff) {
                    actor.pixels[i] = 0x00ffffff;
                }
            }
            if (color == 0) {
                return actor.pixels;
            } else {
                return tintPixels(actor.pixels, color);
            }
        }
    }

    /**
     * Turns every pixel that is not fully transparent into color, alpha included, giving a flat
     * silhouette; works on the array it is given.
     */
    private static int[] tintPixels(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            if ((argb >>> 24) != 0) {
                pixels[i] = color;
            }
        }
        return pixels;
    }

    /**
     * Lowers each non-transparent pixel's alpha by delta, clamped at 0, and keeps its colour; the
     * array is changed in place and returned.
     */
    public static int[] fadeAlpha(int[] pixels, int delta) {
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            if (a != 0) {
                a = a - delta;
                if (a < 0) {
                    a = 0;
                }
                pixels[i] = (pixels[i] & 0x00FFFFFF) | (a << 24);
            }
        }
        return pixels;
    }

    /**
     * Ends the battle: knocked-out members come back at 1 HP, the music stops, and gameLoop leaves
     * its loop at its next check.
     */
    public final void stopBattle() {
        for (int i = 0; i < partySize; i++) {
            BattleSprite actor = actors[i];
            if (isKnockedOut(actor)) {
                actor.unit.hp = 1;
            }
        }
        stopMusic();
        finished = true;
    }

    /**
     * Stops and closes the player if one is open, then drops it so the next loadBattleMusic starts
     * from nothing.
     */
    private void stopMusic() {
        if (musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
            try {
                musicPlayer.stop();
            } catch (MediaException e) {
                System.err.println("music of background is field in closeMusic()!");
                e.printStackTrace();
            }
            musicPlayer.close();
            musicPlayer = null;
        }
    }

    /**
     * Picks the action for unit actorIndex of attacker against defender. A roll of 1..100 above
     * guardRate means the unit uses a weighted skill; otherwise its action kind becomes 3, which
     * updateBattle treats for monsters as an escape attempt. With guardRate 20, rolls 1..20 (20%)
     * lead to kind 3.
     */
    private void chooseAction(BattleSprite[] attacker, int actorIndex, BattleSprite[] defender) {
        // 先看是否要攻擊
        int probability = (random.nextInt() >>> 16) % 100 + 1;
        boolean attack = (probability > attacker[actorIndex].unit.guardRate);
        if (attack) {
            int target;
            int skillIndex;
            Skill skill;
            // 再看要用哪個skill
            skillIndex = pickWeighted(attacker[actorIndex].unit);
            // pickWeighted returns an index into the same skill list whose rates it summed.
            skill = new Skill(Integer.parseInt((String) attacker[actorIndex].unit.getSkillIds().elementAt(skillIndex)));
            attacker[actorIndex].actionId = skill.id;
            // Target kinds without a case here leave targetIndex as it was.
            switch (skill.targetKind) {
                //==== 對敵單體
                case 1:
                    target = pickTarget(defender);
                    attacker[actorIndex].targetIndex = target;
                    break;
                //==== 對友單體
                case 5:
                    target = pickTarget(attacker);
                    attacker[actorIndex].targetIndex = target;
                    break;
                //==== 對敵群體
                case 2:
                    attacker[actorIndex].targetIndex = 0;
                    break;
                //==== 對友群體
                case 6:
                    attacker[actorIndex].targetIndex = 0;
                    break;
            }
            // Skill slot 0 counts as a plain attack (kind 0); any other slot is a skill (kind 1).
            attacker[actorIndex].actionKind = (byte) ((skillIndex == 0) ? 0 : 1);
        } else {
            attacker[actorIndex].actionKind = 3;
        }
    }

    // 選擇目標：隨機、HP最高或HP最少
    private static int pickTarget(BattleSprite[] defender) {
        // Roll 1..100: below 40 picks index roll % length, from 40 to 69 the standing unit with
        // the most HP, otherwise the one with the least. Both searches start from index 0 whatever
        // its stance, and ties keep the lower index. The random pick may land on a knocked-out
        // unit; phase 0 then moves single party targets forward.
        int chances = (random.nextInt() >>> 16) % 100 + 1;
        int dest = 0;
        if (chances < 40) {
            // 隨機攻
            dest = chances % defender.length;
        } else if (chances >= 40 && chances < 70) {
            //HP最高
            for (int i = 0; i < defender.length; i++) {
                if (defender[i].stance != KNOCKED_OUT && defender[i].unit.hp > defender[dest].unit.hp) {
                    dest = i;
                }
            }
        } else {
            //HP最少
            for (int i = 0; i < defender.length; i++) {
                if (defender[i].stance != KNOCKED_OUT && defender[i].unit.hp < defender[dest].unit.hp) {
                    dest = i;
                }
            }
        }
        return dest;
    }

    // 選擇要的skill
    private static int pickWeighted(CharacterStats unit) {
        Vector v = unit.getSkillRates();
        int roll = 0, sum = 0, rate = 0;
        for (int i = 0; i < v.size(); i++) {
            rate += ((Integer) v.elementAt(i)).intValue();
        }
        if (rate == 0) {
            return 0;
        } else {
            roll = (random.nextInt() >>> 16) % rate + 1;
            /*
             *   3  7   9  12
             * O  O--O--O--O
             */
            for (int i = 0; i < v.size(); i++) {
                sum += ((Integer) v.elementAt(i)).intValue();
                if (roll > sum - ((Integer) v.elementAt(i)).intValue() && roll <= sum) {
                    return i;
                }
            }
        }
        return 0;
    }
}
