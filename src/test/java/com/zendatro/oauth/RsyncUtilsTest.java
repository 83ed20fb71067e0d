/*
 * JUnit 3 checks of RsyncUtils: hashing text into blocks, building a delta array from new data
 * against given block hashes, and rebuilding the new data from a base plus that delta.
 * testGenerateNewFile takes its delta from testProduce_asm, so both use the same 50-byte text.
 */
package com.zendatro.oauth;

import java.util.HashMap;

import junit.framework.Assert;
import junit.framework.TestCase;

public class RsyncUtilsTest extends TestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public final void testGen_hashmap() {

         String new_baseData="You'll also learn some fundamentals of Android app design, including how to build a simple user interface and";
         String salted = "2014to2015";
         int block_size = 16;
		HashMap<String,String> map = RsyncUtils.gen_hashmap(salted,new_baseData.getBytes(),block_size,0);

        // Output is printed without assertions, so this passes unless gen_hashmap throws.
        System.out.print("Gen_hashmap MD5: "+map.get("md5")+" \n"+"ROLLING HASH: " + map.get("r") + " \n"+"block_size: "+map.get("bs")+" \n");
    }

    /**
     * JUnit 3 runs only void test methods, so this is reached through testGenerateNewFile.
     */
    public final byte[] testProduce_asm() {

        String new_baseData="You'll also learn some fundamentals of Android app";

        HashMap<String,String> first_map = new HashMap<String,String>();
        // The "md5" and "r" entries list seven quoted, bracketed hashes each; "bs" gives their
        // 16-byte block size.
        first_map.put("md5", "[\"107c0619d528f7689d99aeffba8470e0\"],[\"ff7036330d439079ade4c9ed5672d1db\"],[\"788ca9409f4d5f0409832d1b5530e565\"],[\"6b73c93351b37f8e0cae003b8c5212dc\"],[\"1116196e78387ce680a0e77e7a04b9a4\"],[\"25b3883d6abd3440e4edcad830404119\"],[\"6e5f6a2bdbd1139187d328eec8563011\"]");
        first_map.put("r", "[\"30b105d0\"],[\"32200625\"],[\"2ff10598\"],[\"317905e2\"],[\"31be05e0\"],[\"2e62058f\"],[\"247f0505\"]");
        first_map.put("bs", "16");

        byte[] asm_array = RsyncUtils.produce_asm(new_baseData.getBytes(), first_map);

        System.out.print(RsyncUtils.bytesToHex(asm_array));

        return asm_array;



    }

    public final void testGenerateNewFile() {


        String base_baseData="You'll also learn some fundamentals of Android app";
        String base_baseData_file="You'll also learn some";



        byte [] asm_array=testProduce_asm();

        byte [] baseData_file = base_baseData_file.getBytes();
        // The block size 16 matches the "bs" value used to build the delta.
        byte [] restored_baseData= RsyncUtils.generateNewFile(baseData_file,asm_array,16);

        // The rebuilt bytes must equal the exact text diffed in testProduce_asm.
        Assert.assertEquals(new String(base_baseData.getBytes()),new String(restored_baseData));

    }

    protected static void setUpBeforeClass() throws Exception {}

    protected static void tearDownAfterClass() throws Exception {}

}
