/*
 * Fills an inspection form with one of eight fixed checklists. Each fill method builds
 * InspectionElement groups, puts InspectionPoint entries into each group's minor and major lists,
 * and adds the groups to the inherited getElements() collection in the order written. The methods
 * keep no state of their own; their only effect is on that inherited collection, and nothing here
 * clears it before adding. Within one method the first InspectionPoint argument counts up from 0
 * with no gaps across all groups. Each point repeats its group's label and its group's third and
 * fourth constructor values, while the third InspectionPoint argument is a distinct entry number
 * that does not recur anywhere in the methods shown.
 */
package modelClasses.dvir;

import apollo.hos.R;

import java.io.Serializable;

/**
 * Declares no fields of its own; all of its behaviour is in the fill methods below, which differ
 * only in the literals they pass. The class implements Serializable alongside InspectionData, and
 * the only state these methods touch is whatever getElements() returns.
 */
public class VehicleInspectionData extends InspectionData implements Serializable {

    /**
     * Builds a 20-group checklist: one common group holding points 0–16, then nineteen numbered
     * parts holding points 17–101. Each group gets 3 as its third constructor value. The common
     * group gets 1 as its fourth value and the parts get 2, and each point copies both numbers
     * from its group. Entry numbers come from two sources: seventeen scattered values between 512
     * and 567 for the common group, and the contiguous run 205–308 for the part headers and their
     * points.
     */
    public void fillForCanadaQuebecList1() {
        // The common group is built with 0 as its second argument, and each of its points passes 0
        // as its fourth argument to match. The numbered parts below pass their own header number
        // in both places instead. Most entry numbers in this group sit one above the value
        // fillForCanadaSchedule1 uses for the same label. For example, air tanks is 511 there and
        // 512 here.
        InspectionElement ctpat17 = new InspectionElement(R.string.text_ctpat_17, 0, 3, 1);
        // First of nine minor entries, which take indices 0–8. The three Quebec lists give the
        // same label consecutive entry numbers, so air tanks is 512 here, 513 in List2 and 514 in
        // List3, and no two lists share a number for that item.
        ctpat17.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 512, 0, R.string.text_ctpat_17, 3, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 516, 0, R.string.text_ctpat_17, 3, 1));
        // Drive shafts takes 535; the matching entries in List2 and List3 are 536 and 537.
        // fillForCanadaSchedule1 uses a different label, text_shafts, with entry 100 in this slot,
        // so only the three Quebec lists share this 535–537 run.
        ctpat17.getMinorDefects().add(new InspectionPoint(2, R.string.text_drive_shafts, 535, 0, R.string.text_ctpat_17, 3, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 539, 0, R.string.text_ctpat_17, 3, 1));
        // Floor is entry 524 here. The same label is 523 in fillForCanadaSchedule1, 525 in List2
        // and 526 in List3, which again shows the one-step offset per checklist.
        ctpat17.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 524, 0, R.string.text_ctpat_17, 3, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 546, 0, R.string.text_ctpat_17, 3, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 549, 0, R.string.text_ctpat_17, 3, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 552, 0, R.string.text_ctpat_17, 3, 1));
        // Tires is the last minor entry, at index 8 and entry 528. The major list picks up at
        // index 9 on the next block.
        ctpat17.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 528, 0, R.string.text_ctpat_17, 3, 1));

        // Major entries continue the same index run at 9 rather than restarting at 0. The index is
        // therefore unique within the method, and whether a point is minor or major is carried
        // only by the list it is added to. Bumper gets 532, one above fillForCanadaSchedule1's
        // 531.
        ctpat17.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 532, 0, R.string.text_ctpat_17, 3, 1));
        // Ceiling/roof is 555 here, with 556 and 557 in the other two Quebec lists.
        // fillForCanadaSchedule1 instead gives this label 104, from its own 100–108 block.
        ctpat17.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 555, 0, R.string.text_ctpat_17, 3, 1));
        // Engine is filed as a major defect here. fillForUSA adds the same label to its minor
        // list, so one label can sit on different sides depending on which fill method ran.
        ctpat17.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 520, 0, R.string.text_ctpat_17, 3, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 558, 0, R.string.text_ctpat_17, 3, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 561, 0, R.string.text_ctpat_17, 3, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 543, 0, R.string.text_ctpat_17, 3, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 564, 0, R.string.text_ctpat_17, 3, 1));
        // Side walls closes the common group at index 16 and entry 567. The numbered parts start
        // at index 17 on the next group.
        ctpat17.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 567, 0, R.string.text_ctpat_17, 3, 1));

        // The common group is added before any numbered part, so it comes ahead of them in
        // getElements().
        getElements().add(ctpat17);


        // Part headers take their second constructor argument from a contiguous run. Each next
        // header is one past the last point of the part before it. Traced through: part1 is 205,
        // its two minor points take 206–207 and its six major points take 208–213, so part2 starts
        // at 214.
        InspectionElement part1 = new InspectionElement(R.string.text_part_1_list_1, 205, 3, 2);
        // Each point in a numbered part passes its header's number, 205, as the fourth argument
        // and repeats the header's label as the fifth. Both are written out as literals rather
        // than read from part1, so changing a header means editing each of its point lines as
        // well.
        part1.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_1_1, 206, 205, R.string.text_part_1_list_1, 3, 2));
        part1.getMinorDefects().add(new InspectionPoint(18,R.string.text_minor_1_2, 207, 205, R.string.text_part_1_list_1, 3, 2));

        // Minors are added before majors, so within a part the minor entry numbers sit below the
        // major ones. Here the majors are indices 19–24 and entries 208–213.
        part1.getMajorDefects().add(new InspectionPoint(19,R.string.text_major_1_A, 208, 205, R.string.text_part_1_list_1, 3, 2));
        part1.getMajorDefects().add(new InspectionPoint(20,R.string.text_major_1_B, 209, 205, R.string.text_part_1_list_1, 3, 2));
        part1.getMajorDefects().add(new InspectionPoint(21,R.string.text_major_1_C, 210, 205, R.string.text_part_1_list_1, 3, 2));
        part1.getMajorDefects().add(new InspectionPoint(22,R.string.text_major_1_D, 211, 205, R.string.text_part_1_list_1, 3, 2));
        part1.getMajorDefects().add(new InspectionPoint(23,R.string.text_major_1_E, 212, 205, R.string.text_part_1_list_1, 3, 2));
        part1.getMajorDefects().add(new InspectionPoint(24,R.string.text_major_1_F, 213, 205, R.string.text_part_1_list_1, 3, 2));

        // Each part is added to getElements() only after both of its defect lists are complete.
        getElements().add(part1);

        // Part2 takes header 214. Its two minor points are 215–216 and its three major points are
        // 217–219, at indices 25–29. The next header is therefore 220.
        InspectionElement part2 = new InspectionElement(R.string.text_part_2_list_1, 214, 3, 2);

        part2.getMinorDefects().add(new InspectionPoint(25,R.string.text_minor_2_1, 215, 214, R.string.text_part_2_list_1, 3, 2));
        part2.getMinorDefects().add(new InspectionPoint(26,R.string.text_minor_2_2, 216, 214, R.string.text_part_2_list_1, 3, 2));

        part2.getMajorDefects().add(new InspectionPoint(27,R.string.text_major_2_A, 217, 214, R.string.text_part_2_list_1, 3, 2));
        part2.getMajorDefects().add(new InspectionPoint(28,R.string.text_major_2_B, 218, 214, R.string.text_part_2_list_1, 3, 2));
        part2.getMajorDefects().add(new InspectionPoint(29,R.string.text_major_2_C, 219, 214, R.string.text_part_2_list_1, 3, 2));

        getElements().add(part2);

        // Part3 takes header 220 and holds one minor point (index 30, entry 221). It adds nothing
        // to its major list, which stays as InspectionElement's constructor left it.
        InspectionElement part3 = new InspectionElement(R.string.text_part_3_list_1, 220, 3, 2);

        part3.getMinorDefects().add(new InspectionPoint(30,R.string.text_minor_3_1, 221, 220, R.string.text_part_3_list_1, 3, 2));

        getElements().add(part3);

        // Part4 takes header 222. Its minors are 223–224 and its single major is 225, at indices
        // 31–33.
        InspectionElement part4 = new InspectionElement(R.string.text_part_4_list_1, 222, 3, 2);

        part4.getMinorDefects().add(new InspectionPoint(31,R.string.text_minor_4_1, 223, 222, R.string.text_part_4_list_1, 3, 2));
        part4.getMinorDefects().add(new InspectionPoint(32,R.string.text_minor_4_2, 224, 222, R.string.text_part_4_list_1, 3, 2));

        part4.getMajorDefects().add(new InspectionPoint(33,R.string.text_major_4_A, 225, 222, R.string.text_part_4_list_1, 3, 2));

        getElements().add(part4);

        // Part5 takes header 226. Three minors are 227–229 and two majors are 230–231, covering
        // indices 34–38, so part6 begins at 232.
        InspectionElement part5 = new InspectionElement(R.string.text_part_5_list_1, 226, 3, 2);

        part5.getMinorDefects().add(new InspectionPoint(34,R.string.text_minor_5_1, 227, 226, R.string.text_part_5_list_1, 3, 2));
        part5.getMinorDefects().add(new InspectionPoint(35,R.string.text_minor_5_2, 228, 226, R.string.text_part_5_list_1, 3, 2));
        part5.getMinorDefects().add(new InspectionPoint(36,R.string.text_minor_5_3, 229, 226, R.string.text_part_5_list_1, 3, 2));

        part5.getMajorDefects().add(new InspectionPoint(37,R.string.text_major_5_A, 230, 226, R.string.text_part_5_list_1, 3, 2));
        part5.getMajorDefects().add(new InspectionPoint(38,R.string.text_major_5_B, 231, 226, R.string.text_part_5_list_1, 3, 2));

        getElements().add(part5);

        // Part6 takes header 232, with minors 233–234 and major 235 at indices 39–41.
        InspectionElement part6 = new InspectionElement(R.string.text_part_6_list_1, 232, 3, 2);

        part6.getMinorDefects().add(new InspectionPoint(39,R.string.text_minor_6_1, 233, 232, R.string.text_part_6_list_1, 3, 2));
        part6.getMinorDefects().add(new InspectionPoint(40,R.string.text_minor_6_2, 234, 232, R.string.text_part_6_list_1, 3, 2));

        part6.getMajorDefects().add(new InspectionPoint(41,R.string.text_major_6_A, 235, 232, R.string.text_part_6_list_1, 3, 2));

        getElements().add(part6);

        // Part7 takes header 236 and has minors 237–238 (indices 42–43) and no majors, so the next
        // header is 239.
        InspectionElement part7 = new InspectionElement(R.string.text_part_7_list_1, 236, 3, 2);

        part7.getMinorDefects().add(new InspectionPoint(42,R.string.text_minor_7_1, 237, 236, R.string.text_part_7_list_1, 3, 2));
        part7.getMinorDefects().add(new InspectionPoint(43,R.string.text_minor_7_2, 238, 236, R.string.text_part_7_list_1, 3, 2));

        getElements().add(part7);

        // Part8 takes header 239, with one minor at 240 and two majors at 241–242, covering
        // indices 44–46.
        InspectionElement part8 = new InspectionElement(R.string.text_part_8_list_1, 239, 3, 2);

        part8.getMinorDefects().add(new InspectionPoint(44,R.string.text_minor_8_1, 240, 239, R.string.text_part_8_list_1, 3, 2));

        part8.getMajorDefects().add(new InspectionPoint(45,R.string.text_major_8_A, 241, 239, R.string.text_part_8_list_1, 3, 2));
        part8.getMajorDefects().add(new InspectionPoint(46,R.string.text_major_8_B, 242, 239, R.string.text_part_8_list_1, 3, 2));

        getElements().add(part8);

        // Part9 takes header 243 and is one of the largest parts in this list. Five minors take
        // 244–248 and four majors take 249–252, spanning indices 47–55, so part10 starts at 253.
        InspectionElement part9 = new InspectionElement(R.string.text_part_9_list_1, 243, 3, 2);

        part9.getMinorDefects().add(new InspectionPoint(47,R.string.text_minor_9_1, 244, 243, R.string.text_part_9_list_1, 3, 2));
        part9.getMinorDefects().add(new InspectionPoint(48,R.string.text_minor_9_2, 245, 243, R.string.text_part_9_list_1, 3, 2));
        part9.getMinorDefects().add(new InspectionPoint(49,R.string.text_minor_9_3, 246, 243, R.string.text_part_9_list_1, 3, 2));
        part9.getMinorDefects().add(new InspectionPoint(50,R.string.text_minor_9_4, 247, 243, R.string.text_part_9_list_1, 3, 2));
        part9.getMinorDefects().add(new InspectionPoint(51,R.string.text_minor_9_5, 248, 243, R.string.text_part_9_list_1, 3, 2));

        part9.getMajorDefects().add(new InspectionPoint(52,R.string.text_major_9_A, 249, 243, R.string.text_part_9_list_1, 3, 2));
        part9.getMajorDefects().add(new InspectionPoint(53,R.string.text_major_9_B, 250, 243, R.string.text_part_9_list_1, 3, 2));
        part9.getMajorDefects().add(new InspectionPoint(54,R.string.text_major_9_C, 251, 243, R.string.text_part_9_list_1, 3, 2));
        part9.getMajorDefects().add(new InspectionPoint(55,R.string.text_major_9_D, 252, 243, R.string.text_part_9_list_1, 3, 2));

        getElements().add(part9);

        // Part10 takes header 253, with one minor (254) and one major (255) at indices 56–57.
        InspectionElement part10 = new InspectionElement(R.string.text_part_10_list_1, 253, 3, 2);

        part10.getMinorDefects().add(new InspectionPoint(56,R.string.text_minor_10_1, 254, 253, R.string.text_part_10_list_1, 3, 2));

        part10.getMajorDefects().add(new InspectionPoint(57,R.string.text_major_10_A, 255, 253, R.string.text_part_10_list_1, 3, 2));

        getElements().add(part10);

        // Part11 takes header 256 and holds three minors only, 257–259 at indices 58–60. Its major
        // list stays untouched.
        InspectionElement part11 = new InspectionElement(R.string.text_part_11_list_1, 256, 3, 2);

        part11.getMinorDefects().add(new InspectionPoint(58,R.string.text_minor_11_1, 257, 256, R.string.text_part_11_list_1, 3, 2));
        part11.getMinorDefects().add(new InspectionPoint(59,R.string.text_minor_11_2, 258, 256, R.string.text_part_11_list_1, 3, 2));
        part11.getMinorDefects().add(new InspectionPoint(60,R.string.text_minor_11_3, 259, 256, R.string.text_part_11_list_1, 3, 2));

        getElements().add(part11);

        // Part12 takes header 260, with minors 261–262 and majors 263–265, covering indices 61–65.
        InspectionElement part12 = new InspectionElement(R.string.text_part_12_list_1, 260, 3, 2);

        part12.getMinorDefects().add(new InspectionPoint(61,R.string.text_minor_12_1, 261, 260, R.string.text_part_12_list_1, 3, 2));
        part12.getMinorDefects().add(new InspectionPoint(62,R.string.text_minor_12_2, 262, 260, R.string.text_part_12_list_1, 3, 2));

        part12.getMajorDefects().add(new InspectionPoint(63,R.string.text_major_12_A, 263, 260, R.string.text_part_12_list_1, 3, 2));
        part12.getMajorDefects().add(new InspectionPoint(64,R.string.text_major_12_B, 264, 260, R.string.text_part_12_list_1, 3, 2));
        part12.getMajorDefects().add(new InspectionPoint(65,R.string.text_major_12_C, 265, 260, R.string.text_part_12_list_1, 3, 2));

        getElements().add(part12);

        // Part13 takes header 266, with minor 267 and major 268 at indices 66–67.
        InspectionElement part13 = new InspectionElement(R.string.text_part_13_list_1, 266, 3, 2);

        part13.getMinorDefects().add(new InspectionPoint(66,R.string.text_minor_13_1, 267, 266, R.string.text_part_13_list_1, 3, 2));

        part13.getMajorDefects().add(new InspectionPoint(67,R.string.text_major_13_A, 268, 266, R.string.text_part_13_list_1, 3, 2));

        getElements().add(part13);

        // Part14 takes header 269. It has two minors at 270–271 and seven majors at 272–278, the
        // longest major list in this method, spanning indices 68–76.
        InspectionElement part14 = new InspectionElement(R.string.text_part_14_list_1, 269, 3, 2);

        part14.getMinorDefects().add(new InspectionPoint(68,R.string.text_minor_14_1, 270, 269, R.string.text_part_14_list_1, 3, 2));
        part14.getMinorDefects().add(new InspectionPoint(69,R.string.text_minor_14_2, 271, 269, R.string.text_part_14_list_1, 3, 2));

        part14.getMajorDefects().add(new InspectionPoint(70,R.string.text_major_14_A, 272, 269, R.string.text_part_14_list_1, 3, 2));
        part14.getMajorDefects().add(new InspectionPoint(71,R.string.text_major_14_B, 273, 269, R.string.text_part_14_list_1, 3, 2));
        part14.getMajorDefects().add(new InspectionPoint(72,R.string.text_major_14_C, 274, 269, R.string.text_part_14_list_1, 3, 2));
        part14.getMajorDefects().add(new InspectionPoint(73,R.string.text_major_14_D, 275, 269, R.string.text_part_14_list_1, 3, 2));
        part14.getMajorDefects().add(new InspectionPoint(74,R.string.text_major_14_E, 276, 269, R.string.text_part_14_list_1, 3, 2));
        part14.getMajorDefects().add(new InspectionPoint(75,R.string.text_major_14_F, 277, 269, R.string.text_part_14_list_1, 3, 2));
        part14.getMajorDefects().add(new InspectionPoint(76,R.string.text_major_14_G, 278, 269, R.string.text_part_14_list_1, 3, 2));

        getElements().add(part14);

        // Part15 takes header 279 and has majors only, 280–282 at indices 77–79. With no minors,
        // its first point's entry number directly follows the header.
        InspectionElement part15 = new InspectionElement(R.string.text_part_15_list_1, 279, 3, 2);

        part15.getMajorDefects().add(new InspectionPoint(77,R.string.text_major_15_A, 280, 279, R.string.text_part_15_list_1, 3, 2));
        part15.getMajorDefects().add(new InspectionPoint(78,R.string.text_major_15_B, 281, 279, R.string.text_part_15_list_1, 3, 2));
        part15.getMajorDefects().add(new InspectionPoint(79,R.string.text_major_15_C, 282, 279, R.string.text_part_15_list_1, 3, 2));

        getElements().add(part15);

        // Part16 takes header 283, with minor 284 and major 285 at indices 80–81.
        InspectionElement part16 = new InspectionElement(R.string.text_part_16_list_1, 283, 3, 2);

        part16.getMinorDefects().add(new InspectionPoint(80,R.string.text_minor_16_1, 284, 283, R.string.text_part_16_list_1, 3, 2));

        part16.getMajorDefects().add(new InspectionPoint(81,R.string.text_major_16_A, 285, 283, R.string.text_part_16_list_1, 3, 2));

        getElements().add(part16);

        // Part17 takes header 286, with minor 287 and major 288 at indices 82–83.
        InspectionElement part17 = new InspectionElement(R.string.text_part_17_list_1, 286, 3, 2);

        part17.getMinorDefects().add(new InspectionPoint(82,R.string.text_minor_17_1, 287, 286, R.string.text_part_17_list_1, 3, 2));

        part17.getMajorDefects().add(new InspectionPoint(83,R.string.text_major_17_A, 288, 286, R.string.text_part_17_list_1, 3, 2));

        getElements().add(part17);

        // Part18 takes header 289. Five minors take 290–294 and four majors take 295–298, covering
        // indices 84–92.
        InspectionElement part18 = new InspectionElement(R.string.text_part_18_list_1, 289, 3, 2);

        part18.getMinorDefects().add(new InspectionPoint(84,R.string.text_minor_18_1, 290, 289, R.string.text_part_18_list_1, 3, 2));
        part18.getMinorDefects().add(new InspectionPoint(85,R.string.text_minor_18_2, 291, 289, R.string.text_part_18_list_1, 3, 2));
        part18.getMinorDefects().add(new InspectionPoint(86,R.string.text_minor_18_3, 292, 289, R.string.text_part_18_list_1, 3, 2));
        part18.getMinorDefects().add(new InspectionPoint(87,R.string.text_minor_18_4, 293, 289, R.string.text_part_18_list_1, 3, 2));
        part18.getMinorDefects().add(new InspectionPoint(88,R.string.text_minor_18_5, 294, 289, R.string.text_part_18_list_1, 3, 2));

        part18.getMajorDefects().add(new InspectionPoint(89,R.string.text_major_18_A, 295, 289, R.string.text_part_18_list_1, 3, 2));
        part18.getMajorDefects().add(new InspectionPoint(90,R.string.text_major_18_B, 296, 289, R.string.text_part_18_list_1, 3, 2));
        part18.getMajorDefects().add(new InspectionPoint(91,R.string.text_major_18_C, 297, 289, R.string.text_part_18_list_1, 3, 2));
        part18.getMajorDefects().add(new InspectionPoint(92,R.string.text_major_18_D, 298, 289, R.string.text_part_18_list_1, 3, 2));

        getElements().add(part18);

        // Part19 is the last part here. It takes header 299, minors 300–304 and majors 305–308,
        // ending at index 101. fillForCanadaQuebecList2 starts its own run at 309.
        InspectionElement part19 = new InspectionElement(R.string.text_part_19_list_1, 299, 3, 2);

        part19.getMinorDefects().add(new InspectionPoint(93,R.string.text_minor_19_1, 300, 299, R.string.text_part_19_list_1, 3, 2));
        part19.getMinorDefects().add(new InspectionPoint(94,R.string.text_minor_19_2, 301, 299, R.string.text_part_19_list_1, 3, 2));
        part19.getMinorDefects().add(new InspectionPoint(95,R.string.text_minor_19_3, 302, 299, R.string.text_part_19_list_1, 3, 2));
        part19.getMinorDefects().add(new InspectionPoint(96,R.string.text_minor_19_4, 303, 299, R.string.text_part_19_list_1, 3, 2));
        part19.getMinorDefects().add(new InspectionPoint(97,R.string.text_minor_19_5, 304, 299, R.string.text_part_19_list_1, 3, 2));

        part19.getMajorDefects().add(new InspectionPoint(98,R.string.text_major_19_A, 305, 299, R.string.text_part_19_list_1, 3, 2));
        part19.getMajorDefects().add(new InspectionPoint(99,R.string.text_major_19_B, 306, 299, R.string.text_part_19_list_1, 3, 2));
        part19.getMajorDefects().add(new InspectionPoint(100,R.string.text_major_19_C, 307, 299, R.string.text_part_19_list_1, 3, 2));
        part19.getMajorDefects().add(new InspectionPoint(101,R.string.text_major_19_D, 308, 299, R.string.text_part_19_list_1, 3, 2));

        // After this add the method has contributed 20 groups and 102 points, with the highest
        // index at 101.
        getElements().add(part19);

    }

    /**
     * Builds a 21-group checklist: the same common group as List1, then twenty numbered parts. Its
     * groups get 4 as their third value, its indices run 0–108, and its part headers and points
     * use the contiguous run 309–420, which picks up right where List1's 308 stops.
     */
    public void fillForCanadaQuebecList2() {
        // The common group has the same labels, order and indices as List1's. Each entry number is
        // one higher, for example air tanks is 513 against 512, and the third value is 4 instead
        // of 3.
        InspectionElement ctpat17 = new InspectionElement(R.string.text_ctpat_17, 0, 4, 1);
        ctpat17.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 513, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 517, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(2, R.string.text_drive_shafts, 536, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 540, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 525, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 547, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 550, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 553, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 529, 0, R.string.text_ctpat_17, 4, 1));

        // The major side again spans indices 9–16. Bumper is 533 here, between List1's 532 and
        // List3's 534.
        ctpat17.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 533, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 556, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 521, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 559, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 562, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 544, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 565, 0, R.string.text_ctpat_17, 4, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 568, 0, R.string.text_ctpat_17, 4, 1));

        getElements().add(ctpat17);


        // Part1 takes header 309, immediately after List1's last entry. It has two minors at
        // 310–311 and two majors at 312–313, at indices 17–20.
        InspectionElement part1 = new InspectionElement(R.string.text_part_1_list_2, 309, 4, 2);
        part1.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_2_1_1, 310, 309, R.string.text_part_1_list_2, 4, 2));
        part1.getMinorDefects().add(new InspectionPoint(18,R.string.text_minor_2_1_2, 311, 309, R.string.text_part_1_list_2, 4, 2));

        part1.getMajorDefects().add(new InspectionPoint(19,R.string.text_major_2_1_C, 312, 309, R.string.text_part_1_list_2, 4, 2));
        part1.getMajorDefects().add(new InspectionPoint(20,R.string.text_major_2_1_F, 313, 309, R.string.text_part_1_list_2, 4, 2));

        getElements().add(part1);

        // Part2 takes header 314, with three minors at 315–317 and two majors at 318–319, covering
        // indices 21–25.
        InspectionElement part2 = new InspectionElement(R.string.text_part_2_list_2, 314, 4, 2);

        part2.getMinorDefects().add(new InspectionPoint(21,R.string.text_minor_2_2_1, 315, 314, R.string.text_part_2_list_2, 4, 2));
        part2.getMinorDefects().add(new InspectionPoint(22,R.string.text_minor_2_2_2, 316, 314, R.string.text_part_2_list_2, 4, 2));
        part2.getMinorDefects().add(new InspectionPoint(23,R.string.text_minor_2_2_3, 317, 314, R.string.text_part_2_list_2, 4, 2));

        part2.getMajorDefects().add(new InspectionPoint(24,R.string.text_major_2_2_A, 318, 314, R.string.text_part_2_list_2, 4, 2));
        part2.getMajorDefects().add(new InspectionPoint(25,R.string.text_major_2_2_B, 319, 314, R.string.text_part_2_list_2, 4, 2));

        getElements().add(part2);

        // Part3 takes header 320 and holds one minor (321, index 26) and no majors.
        InspectionElement part3 = new InspectionElement(R.string.text_part_3_list_2, 320, 4, 2);

        part3.getMinorDefects().add(new InspectionPoint(26,R.string.text_minor_2_3_1, 321, 320, R.string.text_part_3_list_2, 4, 2));

        getElements().add(part3);

        // Part4 takes header 322, with minors 323–324 and major 325 at indices 27–29.
        InspectionElement part4 = new InspectionElement(R.string.text_part_4_list_2, 322, 4, 2);

        part4.getMinorDefects().add(new InspectionPoint(27,R.string.text_minor_2_4_1, 323, 322, R.string.text_part_4_list_2, 4, 2));
        part4.getMinorDefects().add(new InspectionPoint(28,R.string.text_minor_2_4_2, 324, 322, R.string.text_part_4_list_2, 4, 2));

        part4.getMajorDefects().add(new InspectionPoint(29,R.string.text_major_2_4_A, 325, 322, R.string.text_part_4_list_2, 4, 2));

        getElements().add(part4);

        // Part5 takes header 326. Three minors take 327–329 and two majors take 330–331, covering
        // indices 30–34.
        InspectionElement part5 = new InspectionElement(R.string.text_part_5_list_2, 326, 4, 2);

        part5.getMinorDefects().add(new InspectionPoint(30,R.string.text_minor_2_5_1, 327, 326, R.string.text_part_5_list_2, 4, 2));
        part5.getMinorDefects().add(new InspectionPoint(31,R.string.text_minor_2_5_2, 328, 326, R.string.text_part_5_list_2, 4, 2));
        part5.getMinorDefects().add(new InspectionPoint(32,R.string.text_minor_2_5_3, 329, 326, R.string.text_part_5_list_2, 4, 2));

        part5.getMajorDefects().add(new InspectionPoint(33,R.string.text_major_2_5_A, 330, 326, R.string.text_part_5_list_2, 4, 2));
        part5.getMajorDefects().add(new InspectionPoint(34,R.string.text_major_2_5_B, 331, 326, R.string.text_part_5_list_2, 4, 2));

        getElements().add(part5);

        // Part6 takes header 332, with minors 333–334 and major 335 at indices 35–37.
        InspectionElement part6 = new InspectionElement(R.string.text_part_6_list_2, 332, 4, 2);

        part6.getMinorDefects().add(new InspectionPoint(35,R.string.text_minor_2_6_1, 333, 332, R.string.text_part_6_list_2, 4, 2));
        part6.getMinorDefects().add(new InspectionPoint(36,R.string.text_minor_2_6_2, 334, 332, R.string.text_part_6_list_2, 4, 2));

        part6.getMajorDefects().add(new InspectionPoint(37,R.string.text_major_2_6_A, 335, 332, R.string.text_part_6_list_2, 4, 2));

        getElements().add(part6);

        // Part7 takes header 336, with minors 337–338 at indices 38–39 and no majors.
        InspectionElement part7 = new InspectionElement(R.string.text_part_7_list_2, 336, 4, 2);

        part7.getMinorDefects().add(new InspectionPoint(38,R.string.text_minor_2_7_1, 337, 336, R.string.text_part_7_list_2, 4, 2));
        part7.getMinorDefects().add(new InspectionPoint(39,R.string.text_minor_2_7_2, 338, 336, R.string.text_part_7_list_2, 4, 2));

        getElements().add(part7);

        // Part8 takes header 339, with minor 340 and majors 341–342 at indices 40–42.
        InspectionElement part8 = new InspectionElement(R.string.text_part_8_list_2, 339, 4, 2);

        part8.getMinorDefects().add(new InspectionPoint(40,R.string.text_minor_2_8_1, 340, 339, R.string.text_part_8_list_2, 4, 2));

        part8.getMajorDefects().add(new InspectionPoint(41,R.string.text_major_2_8_A, 341, 339, R.string.text_part_8_list_2, 4, 2));
        part8.getMajorDefects().add(new InspectionPoint(42,R.string.text_major_2_8_B, 342, 339, R.string.text_part_8_list_2, 4, 2));

        getElements().add(part8);

        // Part9 takes header 343. Five minors take 344–348 and four majors take 349–352, spanning
        // indices 43–51.
        InspectionElement part9 = new InspectionElement(R.string.text_part_9_list_2, 343, 4, 2);

        part9.getMinorDefects().add(new InspectionPoint(43,R.string.text_minor_2_9_1, 344, 343, R.string.text_part_9_list_2, 4, 2));
        part9.getMinorDefects().add(new InspectionPoint(44,R.string.text_minor_2_9_2, 345, 343, R.string.text_part_9_list_2, 4, 2));
        part9.getMinorDefects().add(new InspectionPoint(45,R.string.text_minor_2_9_3, 346, 343, R.string.text_part_9_list_2, 4, 2));
        part9.getMinorDefects().add(new InspectionPoint(46,R.string.text_minor_2_9_4, 347, 343, R.string.text_part_9_list_2, 4, 2));
        part9.getMinorDefects().add(new InspectionPoint(47,R.string.text_minor_2_9_5, 348, 343, R.string.text_part_9_list_2, 4, 2));

        part9.getMajorDefects().add(new InspectionPoint(48,R.string.text_major_2_9_A, 349, 343, R.string.text_part_9_list_2, 4, 2));
        part9.getMajorDefects().add(new InspectionPoint(49,R.string.text_major_2_9_B, 350, 343, R.string.text_part_9_list_2, 4, 2));
        part9.getMajorDefects().add(new InspectionPoint(50,R.string.text_major_2_9_C, 351, 343, R.string.text_part_9_list_2, 4, 2));
        part9.getMajorDefects().add(new InspectionPoint(51,R.string.text_major_2_9_D, 352, 343, R.string.text_part_9_list_2, 4, 2));

        getElements().add(part9);

        // Part10 takes header 353. It has one minor at 354 and three majors at 355–357 (indices
        // 52–55), two more majors than List1's part10.
        InspectionElement part10 = new InspectionElement(R.string.text_part_10_list_2, 353, 4, 2);

        part10.getMinorDefects().add(new InspectionPoint(52,R.string.text_minor_2_10_1, 354, 353, R.string.text_part_10_list_2, 4, 2));

        part10.getMajorDefects().add(new InspectionPoint(53,R.string.text_major_2_10_A, 355, 353, R.string.text_part_10_list_2, 4, 2));
        part10.getMajorDefects().add(new InspectionPoint(54,R.string.text_major_2_10_B, 356, 353, R.string.text_part_10_list_2, 4, 2));
        part10.getMajorDefects().add(new InspectionPoint(55,R.string.text_major_2_10_C, 357, 353, R.string.text_part_10_list_2, 4, 2));

        getElements().add(part10);

        // Part11 takes header 358 and holds four minors only, 359–362 at indices 56–59.
        InspectionElement part11 = new InspectionElement(R.string.text_part_11_list_2, 358, 4, 2);

        part11.getMinorDefects().add(new InspectionPoint(56,R.string.text_minor_2_11_1, 359, 358, R.string.text_part_11_list_2, 4, 2));
        part11.getMinorDefects().add(new InspectionPoint(57,R.string.text_minor_2_11_2, 360, 358, R.string.text_part_11_list_2, 4, 2));
        part11.getMinorDefects().add(new InspectionPoint(58,R.string.text_minor_2_11_3, 361, 358, R.string.text_part_11_list_2, 4, 2));
        part11.getMinorDefects().add(new InspectionPoint(59,R.string.text_minor_2_11_4, 362, 358, R.string.text_part_11_list_2, 4, 2));

        getElements().add(part11);

        // Part12 takes header 363, with minors 364–365 and majors 366–368 at indices 60–64.
        InspectionElement part12 = new InspectionElement(R.string.text_part_12_list_2, 363, 4, 2);

        part12.getMinorDefects().add(new InspectionPoint(60,R.string.text_minor_2_12_1, 364, 363, R.string.text_part_12_list_2, 4, 2));
        part12.getMinorDefects().add(new InspectionPoint(61,R.string.text_minor_2_12_2, 365, 363, R.string.text_part_12_list_2, 4, 2));

        part12.getMajorDefects().add(new InspectionPoint(62,R.string.text_major_2_12_A, 366, 363, R.string.text_part_12_list_2, 4, 2));
        part12.getMajorDefects().add(new InspectionPoint(63,R.string.text_major_2_12_B, 367, 363, R.string.text_part_12_list_2, 4, 2));
        part12.getMajorDefects().add(new InspectionPoint(64,R.string.text_major_2_12_C, 368, 363, R.string.text_part_12_list_2, 4, 2));

        getElements().add(part12);

        // Part13 takes header 369, with minor 370 and major 371 at indices 65–66.
        InspectionElement part13 = new InspectionElement(R.string.text_part_13_list_2, 369, 4, 2);

        part13.getMinorDefects().add(new InspectionPoint(65,R.string.text_minor_2_13_1, 370, 369, R.string.text_part_13_list_2, 4, 2));

        part13.getMajorDefects().add(new InspectionPoint(66,R.string.text_major_2_13_A, 371, 369, R.string.text_part_13_list_2, 4, 2));

        getElements().add(part13);

        // Part14 takes header 372. Two minors take 373–374 and seven majors take 375–381, covering
        // indices 67–75.
        InspectionElement part14 = new InspectionElement(R.string.text_part_14_list_2, 372, 4, 2);

        part14.getMinorDefects().add(new InspectionPoint(67,R.string.text_minor_2_14_1, 373, 372, R.string.text_part_14_list_2, 4, 2));
        part14.getMinorDefects().add(new InspectionPoint(68,R.string.text_minor_2_14_2, 374, 372, R.string.text_part_14_list_2, 4, 2));

        part14.getMajorDefects().add(new InspectionPoint(69,R.string.text_major_2_14_A, 375, 372, R.string.text_part_14_list_2, 4, 2));
        part14.getMajorDefects().add(new InspectionPoint(70,R.string.text_major_2_14_B, 376, 372, R.string.text_part_14_list_2, 4, 2));
        part14.getMajorDefects().add(new InspectionPoint(71,R.string.text_major_2_14_C, 377, 372, R.string.text_part_14_list_2, 4, 2));
        part14.getMajorDefects().add(new InspectionPoint(72,R.string.text_major_2_14_D, 378, 372, R.string.text_part_14_list_2, 4, 2));
        part14.getMajorDefects().add(new InspectionPoint(73,R.string.text_major_2_14_E, 379, 372, R.string.text_part_14_list_2, 4, 2));
        part14.getMajorDefects().add(new InspectionPoint(74,R.string.text_major_2_14_F, 380, 372, R.string.text_part_14_list_2, 4, 2));
        part14.getMajorDefects().add(new InspectionPoint(75,R.string.text_major_2_14_G, 381, 372, R.string.text_part_14_list_2, 4, 2));

        getElements().add(part14);

        // Part15 takes header 382 and has majors only, 383–385 at indices 76–78.
        InspectionElement part15 = new InspectionElement(R.string.text_part_15_list_2, 382, 4, 2);

        part15.getMajorDefects().add(new InspectionPoint(76,R.string.text_major_2_15_A, 383, 382, R.string.text_part_15_list_2, 4, 2));
        part15.getMajorDefects().add(new InspectionPoint(77,R.string.text_major_2_15_B, 384, 382, R.string.text_part_15_list_2, 4, 2));
        part15.getMajorDefects().add(new InspectionPoint(78,R.string.text_major_2_15_C, 385, 382, R.string.text_part_15_list_2, 4, 2));

        getElements().add(part15);

        // Part16 takes header 386, with minor 387 and major 388 at indices 79–80.
        InspectionElement part16 = new InspectionElement(R.string.text_part_16_list_2, 386, 4, 2);

        part16.getMinorDefects().add(new InspectionPoint(79,R.string.text_minor_2_16_1, 387, 386, R.string.text_part_16_list_2, 4, 2));

        part16.getMajorDefects().add(new InspectionPoint(80,R.string.text_major_2_16_A, 388, 386, R.string.text_part_16_list_2, 4, 2));

        getElements().add(part16);

        // Part17 takes header 389, with minor 390 and major 391 at indices 81–82.
        InspectionElement part17 = new InspectionElement(R.string.text_part_17_list_2, 389, 4, 2);

        part17.getMinorDefects().add(new InspectionPoint(81,R.string.text_minor_2_17_1, 390, 389, R.string.text_part_17_list_2, 4, 2));

        part17.getMajorDefects().add(new InspectionPoint(82,R.string.text_major_2_17_A, 391, 389, R.string.text_part_17_list_2, 4, 2));

        getElements().add(part17);

        // Part18 takes header 392. Five minors take 393–397 and four majors take 398–401, covering
        // indices 83–91.
        InspectionElement part18 = new InspectionElement(R.string.text_part_18_list_2, 392, 4, 2);

        part18.getMinorDefects().add(new InspectionPoint(83,R.string.text_minor_2_18_1, 393, 392, R.string.text_part_18_list_2, 4, 2));
        part18.getMinorDefects().add(new InspectionPoint(84,R.string.text_minor_2_18_2, 394, 392, R.string.text_part_18_list_2, 4, 2));
        part18.getMinorDefects().add(new InspectionPoint(85,R.string.text_minor_2_18_3, 395, 392, R.string.text_part_18_list_2, 4, 2));
        part18.getMinorDefects().add(new InspectionPoint(86,R.string.text_minor_2_18_4, 396, 392, R.string.text_part_18_list_2, 4, 2));
        part18.getMinorDefects().add(new InspectionPoint(87,R.string.text_minor_2_18_5, 397, 392, R.string.text_part_18_list_2, 4, 2));

        part18.getMajorDefects().add(new InspectionPoint(88,R.string.text_major_2_18_A, 398, 392, R.string.text_part_18_list_2, 4, 2));
        part18.getMajorDefects().add(new InspectionPoint(89,R.string.text_major_2_18_B, 399, 392, R.string.text_part_18_list_2, 4, 2));
        part18.getMajorDefects().add(new InspectionPoint(90,R.string.text_major_2_18_C, 400, 392, R.string.text_part_18_list_2, 4, 2));
        part18.getMajorDefects().add(new InspectionPoint(91,R.string.text_major_2_18_D, 401, 392, R.string.text_part_18_list_2, 4, 2));

        getElements().add(part18);

        // Part19 takes header 402. Minors take 403–407 and majors take 408–411, covering indices
        // 92–100.
        InspectionElement part19 = new InspectionElement(R.string.text_part_19_list_2, 402, 4, 2);

        part19.getMinorDefects().add(new InspectionPoint(92,R.string.text_minor_2_19_1, 403, 402, R.string.text_part_19_list_2, 4, 2));
        part19.getMinorDefects().add(new InspectionPoint(93,R.string.text_minor_2_19_2, 404, 402, R.string.text_part_19_list_2, 4, 2));
        part19.getMinorDefects().add(new InspectionPoint(94,R.string.text_minor_2_19_3, 405, 402, R.string.text_part_19_list_2, 4, 2));
        part19.getMinorDefects().add(new InspectionPoint(95,R.string.text_minor_2_19_4, 406, 402, R.string.text_part_19_list_2, 4, 2));
        part19.getMinorDefects().add(new InspectionPoint(96,R.string.text_minor_2_19_5, 407, 402, R.string.text_part_19_list_2, 4, 2));

        part19.getMajorDefects().add(new InspectionPoint(97,R.string.text_major_2_19_A, 408, 402, R.string.text_part_19_list_2, 4, 2));
        part19.getMajorDefects().add(new InspectionPoint(98,R.string.text_major_2_19_B, 409, 402, R.string.text_part_19_list_2, 4, 2));
        part19.getMajorDefects().add(new InspectionPoint(99,R.string.text_major_2_19_C, 410, 402, R.string.text_part_19_list_2, 4, 2));
        part19.getMajorDefects().add(new InspectionPoint(100,R.string.text_major_2_19_D, 411, 402, R.string.text_part_19_list_2, 4, 2));

        getElements().add(part19);

        // Part20 has no counterpart in List1. It takes header 412 and holds eight minors, 413–420
        // at indices 101–108, with no majors. List3's run starts at 421.
        InspectionElement part20 = new InspectionElement(R.string.text_part_20_list_2, 412, 4, 2);

        part20.getMinorDefects().add(new InspectionPoint(101,R.string.text_minor_2_20_1, 413, 412, R.string.text_part_20_list_2, 4, 2));
        part20.getMinorDefects().add(new InspectionPoint(102,R.string.text_minor_2_20_2, 414, 412, R.string.text_part_20_list_2, 4, 2));
        part20.getMinorDefects().add(new InspectionPoint(103,R.string.text_minor_2_20_3, 415, 412, R.string.text_part_20_list_2, 4, 2));
        part20.getMinorDefects().add(new InspectionPoint(104,R.string.text_minor_2_20_4, 416, 412, R.string.text_part_20_list_2, 4, 2));
        part20.getMinorDefects().add(new InspectionPoint(105,R.string.text_minor_2_20_5, 417, 412, R.string.text_part_20_list_2, 4, 2));
        part20.getMinorDefects().add(new InspectionPoint(106,R.string.text_minor_2_20_6, 418, 412, R.string.text_part_20_list_2, 4, 2));
        part20.getMinorDefects().add(new InspectionPoint(107,R.string.text_minor_2_20_7, 419, 412, R.string.text_part_20_list_2, 4, 2));
        part20.getMinorDefects().add(new InspectionPoint(108,R.string.text_minor_2_20_8, 420, 412, R.string.text_part_20_list_2, 4, 2));


        // This add completes 21 groups and 109 points for List2.
        getElements().add(part20);
    }

    /**
     * Builds a 21-group checklist with third value 5. Its indices run 0–86, and its part entries
     * use the contiguous run 421–510, following List2's 420. Several parts here are shorter than
     * their List1 and List2 counterparts, so the index total is smaller even though the part count
     * matches List2.
     */
    public void fillForCanadaQuebecList3() {
        // The common group repeats List1's labels with entry numbers two higher, for example air
        // tanks 514 and cab 518. Together with List1, List2 and fillForCanadaSchedule1, this fills
        // out the 511–569 block.
        InspectionElement ctpat17 = new InspectionElement(R.string.text_ctpat_17, 0, 5, 1);
        ctpat17.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 514, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 518, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(2, R.string.text_drive_shafts, 537, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 541, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 526, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 548, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 551, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 554, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 530, 0, R.string.text_ctpat_17, 5, 1));

        // Bumper is 534, the top of the 531–534 quartet shared by fillForCanadaSchedule1 and the
        // three Quebec lists.
        ctpat17.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 534, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 557, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 522, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 560, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 563, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 545, 0, R.string.text_ctpat_17, 5, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 566, 0, R.string.text_ctpat_17, 5, 1));
        // Side walls is 569, the highest value in the shared common-group block.
        // fillForCanadaSchedule2 starts its own common group at 570.
        ctpat17.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 569, 0, R.string.text_ctpat_17, 5, 1));

        getElements().add(ctpat17);

        // Part1 takes header 421, with minors 422–423 and majors 424–425 at indices 17–20.
        InspectionElement part1 = new InspectionElement(R.string.text_part_1_list_3, 421, 5, 2);

        part1.getMinorDefects().add(new InspectionPoint(17,R.string.text_minor_3_1_1, 422, 421, R.string.text_part_1_list_3, 5, 2));
        part1.getMinorDefects().add(new InspectionPoint(18,R.string.text_minor_3_1_2, 423, 421, R.string.text_part_1_list_3, 5, 2));

        part1.getMajorDefects().add(new InspectionPoint(19,R.string.text_major_3_1_C, 424, 421, R.string.text_part_1_list_3, 5, 2));
        part1.getMajorDefects().add(new InspectionPoint(20,R.string.text_major_3_1_F, 425, 421, R.string.text_part_1_list_3, 5, 2));

        getElements().add(part1);

        // Part2 takes header 426 and holds two minors only, 427–428 at indices 21–22. Its labels
        // start at the _2 suffix, but the entry numbers still run on without a gap.
        InspectionElement part2 = new InspectionElement(R.string.text_part_2_list_3, 426, 5, 2);

        part2.getMinorDefects().add(new InspectionPoint(21,R.string.text_minor_3_2_2, 427, 426, R.string.text_part_2_list_3, 5, 2));
        part2.getMinorDefects().add(new InspectionPoint(22,R.string.text_minor_3_2_3, 428, 426, R.string.text_part_2_list_3, 5, 2));

        getElements().add(part2);

        // Part3 takes header 429, with one minor at 430 (index 23) and no majors.
        InspectionElement part3 = new InspectionElement(R.string.text_part_3_list_3, 429, 5, 2);

        part3.getMinorDefects().add(new InspectionPoint(23,R.string.text_minor_3_3_1, 430, 429, R.string.text_part_3_list_3, 5, 2));

        getElements().add(part3);

        // Part4 takes header 431, with minors 432–433 and major 434 at indices 24–26.
        InspectionElement part4 = new InspectionElement(R.string.text_part_4_list_3, 431, 5, 2);

        part4.getMinorDefects().add(new InspectionPoint(24,R.string.text_minor_3_4_1, 432, 431, R.string.text_part_4_list_3, 5, 2));
        part4.getMinorDefects().add(new InspectionPoint(25,R.string.text_minor_3_4_2, 433, 431, R.string.text_part_4_list_3, 5, 2));

        part4.getMajorDefects().add(new InspectionPoint(26,R.string.text_major_3_4_A, 434, 431, R.string.text_part_4_list_3, 5, 2));

        getElements().add(part4);

        // Part5 takes header 435. Minors take 436–438 and majors take 439–440, covering indices
        // 27–31.
        InspectionElement part5 = new InspectionElement(R.string.text_part_5_list_3, 435, 5, 2);

        part5.getMinorDefects().add(new InspectionPoint(27,R.string.text_minor_3_5_1, 436, 435, R.string.text_part_5_list_3, 5, 2));
        part5.getMinorDefects().add(new InspectionPoint(28,R.string.text_minor_3_5_2, 437, 435, R.string.text_part_5_list_3, 5, 2));
        part5.getMinorDefects().add(new InspectionPoint(29,R.string.text_minor_3_5_3, 438, 435, R.string.text_part_5_list_3, 5, 2));

        part5.getMajorDefects().add(new InspectionPoint(30,R.string.text_major_3_5_A, 439, 435, R.string.text_part_5_list_3, 5, 2));
        part5.getMajorDefects().add(new InspectionPoint(31,R.string.text_major_3_5_B, 440, 435, R.string.text_part_5_list_3, 5, 2));

        getElements().add(part5);

        // Part6 takes header 441, with minors 442–443 and major 444 at indices 32–34.
        InspectionElement part6 = new InspectionElement(R.string.text_part_6_list_3, 441, 5, 2);

        part6.getMinorDefects().add(new InspectionPoint(32,R.string.text_minor_3_6_1, 442, 441, R.string.text_part_6_list_3, 5, 2));
        part6.getMinorDefects().add(new InspectionPoint(33,R.string.text_minor_3_6_2, 443, 441, R.string.text_part_6_list_3, 5, 2));

        part6.getMajorDefects().add(new InspectionPoint(34,R.string.text_major_3_6_A, 444, 441, R.string.text_part_6_list_3, 5, 2));

        getElements().add(part6);

        // Part7 takes header 445 and holds minors 446–447 only, at indices 35–36.
        InspectionElement part7 = new InspectionElement(R.string.text_part_7_list_3, 445, 5, 2);

        part7.getMinorDefects().add(new InspectionPoint(35,R.string.text_minor_3_7_1, 446, 445, R.string.text_part_7_list_3, 5, 2));
        part7.getMinorDefects().add(new InspectionPoint(36,R.string.text_minor_3_7_2, 447, 445, R.string.text_part_7_list_3, 5, 2));

        getElements().add(part7);

        // Part8 takes header 448, with minor 449 and majors 450–451 at indices 37–39.
        InspectionElement part8 = new InspectionElement(R.string.text_part_8_list_3, 448, 5, 2);

        part8.getMinorDefects().add(new InspectionPoint(37,R.string.text_minor_3_8_1, 449, 448, R.string.text_part_8_list_3, 5, 2));

        part8.getMajorDefects().add(new InspectionPoint(38,R.string.text_major_3_8_A, 450, 448, R.string.text_part_8_list_3, 5, 2));
        part8.getMajorDefects().add(new InspectionPoint(39,R.string.text_major_3_8_B, 451, 448, R.string.text_part_8_list_3, 5, 2));

        getElements().add(part8);

        // Part9 takes header 452. Five minors take 453–457 and four majors take 458–461, spanning
        // indices 40–48.
        InspectionElement part9 = new InspectionElement(R.string.text_part_9_list_3, 452, 5, 2);

        part9.getMinorDefects().add(new InspectionPoint(40,R.string.text_minor_3_9_1, 453, 452, R.string.text_part_9_list_3, 5, 2));
        part9.getMinorDefects().add(new InspectionPoint(41,R.string.text_minor_3_9_2, 454, 452, R.string.text_part_9_list_3, 5, 2));
        part9.getMinorDefects().add(new InspectionPoint(42,R.string.text_minor_3_9_3, 455, 452, R.string.text_part_9_list_3, 5, 2));
        part9.getMinorDefects().add(new InspectionPoint(43,R.string.text_minor_3_9_4, 456, 452, R.string.text_part_9_list_3, 5, 2));
        part9.getMinorDefects().add(new InspectionPoint(44,R.string.text_minor_3_9_5, 457, 452, R.string.text_part_9_list_3, 5, 2));

        part9.getMajorDefects().add(new InspectionPoint(45,R.string.text_major_3_9_A, 458, 452, R.string.text_part_9_list_3, 5, 2));
        part9.getMajorDefects().add(new InspectionPoint(46,R.string.text_major_3_9_B, 459, 452, R.string.text_part_9_list_3, 5, 2));
        part9.getMajorDefects().add(new InspectionPoint(47,R.string.text_major_3_9_C, 460, 452, R.string.text_part_9_list_3, 5, 2));
        part9.getMajorDefects().add(new InspectionPoint(48,R.string.text_major_3_9_D, 461, 452, R.string.text_part_9_list_3, 5, 2));

        getElements().add(part9);

        // Part10 takes header 462, with minor 463 and majors 464–465 at indices 49–51.
        InspectionElement part10 = new InspectionElement(R.string.text_part_10_list_3, 462, 5, 2);

        part10.getMinorDefects().add(new InspectionPoint(49,R.string.text_minor_3_10_1, 463, 462, R.string.text_part_10_list_3, 5, 2));

        part10.getMajorDefects().add(new InspectionPoint(50,R.string.text_major_3_10_A, 464, 462, R.string.text_part_10_list_3, 5, 2));
        part10.getMajorDefects().add(new InspectionPoint(51,R.string.text_major_3_10_B, 465, 462, R.string.text_part_10_list_3, 5, 2));

        getElements().add(part10);

        // Part11 takes header 466 and holds three minors, 467–469 at indices 52–54.
        InspectionElement part11 = new InspectionElement(R.string.text_part_11_list_3, 466, 5, 2);

        part11.getMinorDefects().add(new InspectionPoint(52,R.string.text_minor_3_11_1, 467, 466, R.string.text_part_11_list_3, 5, 2));
        part11.getMinorDefects().add(new InspectionPoint(53,R.string.text_minor_3_11_2, 468, 466, R.string.text_part_11_list_3, 5, 2));
        part11.getMinorDefects().add(new InspectionPoint(54,R.string.text_minor_3_11_3, 469, 466, R.string.text_part_11_list_3, 5, 2));

        getElements().add(part11);

        // Part12 takes header 470, with minors 471–472 and majors 473–475, covering indices 55–59.
        InspectionElement part12 = new InspectionElement(R.string.text_part_12_list_3, 470, 5, 2);

        part12.getMinorDefects().add(new InspectionPoint(55,R.string.text_minor_3_12_1, 471, 470, R.string.text_part_12_list_3, 5, 2));
        part12.getMinorDefects().add(new InspectionPoint(56,R.string.text_minor_3_12_2, 472, 470, R.string.text_part_12_list_3, 5, 2));

        part12.getMajorDefects().add(new InspectionPoint(57,R.string.text_major_3_12_A, 473, 470, R.string.text_part_12_list_3, 5, 2));
        part12.getMajorDefects().add(new InspectionPoint(58,R.string.text_major_3_12_B, 474, 470, R.string.text_part_12_list_3, 5, 2));
        part12.getMajorDefects().add(new InspectionPoint(59,R.string.text_major_3_12_C, 475, 470, R.string.text_part_12_list_3, 5, 2));

        getElements().add(part12);

        // Part13 takes header 476, with minor 477 and major 478 at indices 60–61.
        InspectionElement part13 = new InspectionElement(R.string.text_part_13_list_3, 476, 5, 2);

        part13.getMinorDefects().add(new InspectionPoint(60,R.string.text_minor_3_13_1, 477, 476, R.string.text_part_13_list_3, 5, 2));

        part13.getMajorDefects().add(new InspectionPoint(61,R.string.text_major_3_13_A, 478, 476, R.string.text_part_13_list_3, 5, 2));

        getElements().add(part13);

        // Part14 takes header 479 and is trimmed compared with the other lists: one minor at 480
        // and two majors at 481–482, covering indices 62–64.
        InspectionElement part14 = new InspectionElement(R.string.text_part_14_list_3, 479, 5, 2);

        part14.getMinorDefects().add(new InspectionPoint(62,R.string.text_minor_3_14_2, 480, 479, R.string.text_part_14_list_3, 5, 2));

        part14.getMajorDefects().add(new InspectionPoint(63,R.string.text_major_3_14_B, 481, 479, R.string.text_part_14_list_3, 5, 2));
        part14.getMajorDefects().add(new InspectionPoint(64,R.string.text_major_3_14_G, 482, 479, R.string.text_part_14_list_3, 5, 2));

        getElements().add(part14);

        // Part15 takes header 483 and has majors only, 484–486 at indices 65–67.
        InspectionElement part15 = new InspectionElement(R.string.text_part_15_list_3, 483, 5, 2);

        part15.getMajorDefects().add(new InspectionPoint(65,R.string.text_major_3_15_A, 484, 483, R.string.text_part_15_list_3, 5, 2));
        part15.getMajorDefects().add(new InspectionPoint(66,R.string.text_major_3_15_B, 485, 483, R.string.text_part_15_list_3, 5, 2));
        part15.getMajorDefects().add(new InspectionPoint(67,R.string.text_major_3_15_C, 486, 483, R.string.text_part_15_list_3, 5, 2));

        getElements().add(part15);

        // Part16 takes header 487, with minor 488 and major 489 at indices 68–69.
        InspectionElement part16 = new InspectionElement(R.string.text_part_16_list_3, 487, 5, 2);

        part16.getMinorDefects().add(new InspectionPoint(68,R.string.text_minor_3_16_1, 488, 487, R.string.text_part_16_list_3, 5, 2));

        part16.getMajorDefects().add(new InspectionPoint(69,R.string.text_major_3_16_A, 489, 487, R.string.text_part_16_list_3, 5, 2));

        getElements().add(part16);

        // Part17 takes header 490 and holds a single minor, 491 at index 70, with no majors.
        InspectionElement part17 = new InspectionElement(R.string.text_part_17_list_3, 490, 5, 2);

        part17.getMinorDefects().add(new InspectionPoint(70,R.string.text_minor_3_17_1, 491, 490, R.string.text_part_17_list_3, 5, 2));

        getElements().add(part17);

        // Part18 takes header 492 and also holds a single minor, 493 at index 71. The header and
        // its only point use two consecutive numbers.
        InspectionElement part18 = new InspectionElement(R.string.text_part_18_list_3, 492, 5, 2);

        part18.getMinorDefects().add(new InspectionPoint(71,R.string.text_minor_3_18_1, 493, 492, R.string.text_part_18_list_3, 5, 2));

        getElements().add(part18);

        // Part19 takes header 494. Minors take 495–499 and majors take 500–503, covering indices
        // 72–80.
        InspectionElement part19 = new InspectionElement(R.string.text_part_19_list_3, 494, 5, 2);

        part19.getMinorDefects().add(new InspectionPoint(72,R.string.text_minor_3_19_1, 495, 494, R.string.text_part_19_list_3, 5, 2));
        part19.getMinorDefects().add(new InspectionPoint(73,R.string.text_minor_3_19_2, 496, 494, R.string.text_part_19_list_3, 5, 2));
        part19.getMinorDefects().add(new InspectionPoint(74,R.string.text_minor_3_19_3, 497, 494, R.string.text_part_19_list_3, 5, 2));
        part19.getMinorDefects().add(new InspectionPoint(75,R.string.text_minor_3_19_4, 498, 494, R.string.text_part_19_list_3, 5, 2));
        part19.getMinorDefects().add(new InspectionPoint(76,R.string.text_minor_3_19_5, 499, 494, R.string.text_part_19_list_3, 5, 2));

        part19.getMajorDefects().add(new InspectionPoint(77,R.string.text_major_3_19_A, 500, 494, R.string.text_part_19_list_3, 5, 2));
        part19.getMajorDefects().add(new InspectionPoint(78,R.string.text_major_3_19_B, 501, 494, R.string.text_part_19_list_3, 5, 2));
        part19.getMajorDefects().add(new InspectionPoint(79,R.string.text_major_3_19_C, 502, 494, R.string.text_part_19_list_3, 5, 2));
        part19.getMajorDefects().add(new InspectionPoint(80,R.string.text_major_3_19_D, 503, 494, R.string.text_part_19_list_3, 5, 2));

        getElements().add(part19);

        // Part20 takes header 504 and holds six minors only, 505–510 at indices 81–86. Entry 510
        // is the last of the run, and 511 belongs to fillForCanadaSchedule1's air tanks.
        InspectionElement part20 = new InspectionElement(R.string.text_part_20_list_3, 504, 5, 2);

        part20.getMinorDefects().add(new InspectionPoint(81,R.string.text_minor_3_20_1, 505, 504, R.string.text_part_20_list_3, 5, 2));
        part20.getMinorDefects().add(new InspectionPoint(82,R.string.text_minor_3_20_2, 506, 504, R.string.text_part_20_list_3, 5, 2));
        part20.getMinorDefects().add(new InspectionPoint(83,R.string.text_minor_3_20_3, 507, 504, R.string.text_part_20_list_3, 5, 2));
        part20.getMinorDefects().add(new InspectionPoint(84,R.string.text_minor_3_20_4, 508, 504, R.string.text_part_20_list_3, 5, 2));
        part20.getMinorDefects().add(new InspectionPoint(85,R.string.text_minor_3_20_5, 509, 504, R.string.text_part_20_list_3, 5, 2));
        part20.getMinorDefects().add(new InspectionPoint(86,R.string.text_minor_3_20_6, 510, 504, R.string.text_part_20_list_3, 5, 2));

        // This add completes 21 groups and 87 points for List3.
        getElements().add(part20);
    }

    /**
     * Builds a 24-group checklist: a common group plus twenty-three numbered parts, with third
     * value 2 throughout. Indices run 0–89. Part headers and points use the contiguous run
     * 109–204, and the common group draws on both 100–108 and the shared 511–542 values.
     */
    public void fillForCanadaSchedule1() {
        // The common group mixes two numbering sources. Eight labels (air tanks, cab, exhaust,
        // floor, tires, bumper, engine, fuel tanks) take the lowest value of their shared quartet,
        // such as 511 or 515. The other nine take 100–108 in line order.
        InspectionElement ctpat17 = new InspectionElement(R.string.text_ctpat_17, 0, 2, 1);
        ctpat17.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 511, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 515, 0, R.string.text_ctpat_17, 2, 1));
        // This slot uses text_shafts with entry 100, the first of the 100–108 values, rather than
        // the text_drive_shafts label and 535–537 numbers of the Quebec lists.
        ctpat17.getMinorDefects().add(new InspectionPoint(2, R.string.text_shafts, 100, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 538, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 523, 0, R.string.text_ctpat_17, 2, 1));
        // Front wall takes 101. The Quebec lists put this label at 546–548 instead, so its numbers
        // do not line up with theirs the way air tanks does.
        ctpat17.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 101, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 102, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 103, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 527, 0, R.string.text_ctpat_17, 2, 1));

        ctpat17.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 531, 0, R.string.text_ctpat_17, 2, 1));
        // Ceiling/roof takes 104. Within this group the 100–108 values are handed out in line
        // order, skipping past labels that use the shared block.
        ctpat17.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 104, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 519, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 105, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 106, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 542, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 107, 0, R.string.text_ctpat_17, 2, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 108, 0, R.string.text_ctpat_17, 2, 1));

        getElements().add(ctpat17);


        // Part1 takes header 109, directly after the 108 used above. Its minors take 110–111 and
        // its majors take 112–114, at indices 17–21.
        InspectionElement part1 = new InspectionElement(R.string.text_part_1, 109, 2, 2);
        part1.getMinorDefects().add(new InspectionPoint(17,R.string.text_minor_1a, 110, 109, R.string.text_part_1, 2, 2));
        part1.getMinorDefects().add(new InspectionPoint(18,R.string.text_minor_1b, 111, 109, R.string.text_part_1, 2, 2));

        part1.getMajorDefects().add(new InspectionPoint(19,R.string.text_major_1a, 112, 109, R.string.text_part_1, 2, 2));
        part1.getMajorDefects().add(new InspectionPoint(20,R.string.text_major_1b, 113, 109, R.string.text_part_1, 2, 2));
        part1.getMajorDefects().add(new InspectionPoint(21,R.string.text_major_1c, 114, 109, R.string.text_part_1, 2, 2));

        getElements().add(part1);

        // Part2 takes header 115, with minor 116 and major 117 at indices 22–23.
        InspectionElement part2 = new InspectionElement(R.string.text_part_2, 115, 2, 2);

        part2.getMinorDefects().add(new InspectionPoint(22,R.string.text_minor_2a, 116, 115, R.string.text_part_2, 2, 2));

        part2.getMajorDefects().add(new InspectionPoint(23,R.string.text_major_2a, 117, 115, R.string.text_part_2, 2, 2));

        getElements().add(part2);

        // Part3 takes header 118, with minor 119 and majors 120–121 at indices 24–26.
        InspectionElement part3 = new InspectionElement(R.string.text_part_3, 118, 2, 2);

        part3.getMinorDefects().add(new InspectionPoint(24,R.string.text_minor_3a, 119, 118, R.string.text_part_3, 2, 2));

        part3.getMajorDefects().add(new InspectionPoint(25,R.string.text_major_3a, 120, 118, R.string.text_part_3, 2, 2));
        part3.getMajorDefects().add(new InspectionPoint(26,R.string.text_major_3b, 121, 118, R.string.text_part_3, 2, 2));

        getElements().add(part3);

        // Part4 takes header 122, with minor 123 and majors 124–126, covering indices 27–30.
        InspectionElement part4 = new InspectionElement(R.string.text_part_4, 122, 2, 2);

        part4.getMinorDefects().add(new InspectionPoint(27,R.string.text_minor_4a, 123, 122, R.string.text_part_4, 2, 2));

        part4.getMajorDefects().add(new InspectionPoint(28,R.string.text_major_4a, 124, 122, R.string.text_part_4, 2, 2));
        part4.getMajorDefects().add(new InspectionPoint(29,R.string.text_major_4b, 125, 122, R.string.text_part_4, 2, 2));
        part4.getMajorDefects().add(new InspectionPoint(30,R.string.text_major_4c, 126, 122, R.string.text_part_4, 2, 2));

        getElements().add(part4);

        // Part5 takes header 127 and has a single major, 128 at index 31, with no minors.
        InspectionElement part5 = new InspectionElement(R.string.text_part_5, 127, 2, 2);

        part5.getMajorDefects().add(new InspectionPoint(31,R.string.text_major_5a, 128, 127, R.string.text_part_5, 2, 2));

        getElements().add(part5);

        // Part6 takes header 129 and has a single minor, 130 at index 32, with no majors.
        InspectionElement part6 = new InspectionElement(R.string.text_part_6, 129, 2, 2);

        part6.getMinorDefects().add(new InspectionPoint(32,R.string.text_minor_6a, 130, 129, R.string.text_part_6, 2, 2));

        getElements().add(part6);

        // Part7 takes header 131, with minor 132 and major 133 at indices 33–34.
        InspectionElement part7 = new InspectionElement(R.string.text_part_7, 131, 2, 2);

        part7.getMinorDefects().add(new InspectionPoint(33,R.string.text_minor_7a, 132, 131, R.string.text_part_7, 2, 2));

        part7.getMajorDefects().add(new InspectionPoint(34,R.string.text_major_7a, 133, 131, R.string.text_part_7, 2, 2));

        getElements().add(part7);

        // Part8 takes header 134, with minor 135 and majors 136–137 at indices 35–37.
        InspectionElement part8 = new InspectionElement(R.string.text_part_8, 134, 2, 2);

        part8.getMinorDefects().add(new InspectionPoint(35,R.string.text_minor_8a, 135, 134, R.string.text_part_8, 2, 2));

        part8.getMajorDefects().add(new InspectionPoint(36,R.string.text_major_8a, 136, 134, R.string.text_part_8, 2, 2));
        part8.getMajorDefects().add(new InspectionPoint(37,R.string.text_major_8b, 137, 134, R.string.text_part_8, 2, 2));

        getElements().add(part8);

        // Part9 takes header 138 and holds only minor 139, at index 38.
        InspectionElement part9 = new InspectionElement(R.string.text_part_9, 138, 2, 2);

        part9.getMinorDefects().add(new InspectionPoint(38,R.string.text_minor_9a, 139, 138, R.string.text_part_9, 2, 2));

        getElements().add(part9);

        // Part10 takes header 140, with minor 141 and major 142 at indices 39–40.
        InspectionElement part10 = new InspectionElement(R.string.text_part_10, 140, 2, 2);

        part10.getMinorDefects().add(new InspectionPoint(39,R.string.text_minor_10a, 141, 140, R.string.text_part_10, 2, 2));

        part10.getMajorDefects().add(new InspectionPoint(40,R.string.text_major_10a, 142, 140, R.string.text_part_10, 2, 2));

        getElements().add(part10);

        // Part11 takes header 143, with minor 144 and major 145 at indices 41–42.
        InspectionElement part11 = new InspectionElement(R.string.text_part_11, 143, 2, 2);

        part11.getMinorDefects().add(new InspectionPoint(41,R.string.text_minor_11a, 144, 143, R.string.text_part_11, 2, 2));

        part11.getMajorDefects().add(new InspectionPoint(42,R.string.text_major_11a, 145, 143, R.string.text_part_11, 2, 2));

        getElements().add(part11);

        // Part12 takes header 146, with minor 147 and majors 148–149 at indices 43–45.
        InspectionElement part12 = new InspectionElement(R.string.text_part_12, 146, 2, 2);

        part12.getMinorDefects().add(new InspectionPoint(43,R.string.text_minor_12a, 147, 146, R.string.text_part_12, 2, 2));

        part12.getMajorDefects().add(new InspectionPoint(44,R.string.text_major_12a, 148, 146, R.string.text_part_12, 2, 2));
        part12.getMajorDefects().add(new InspectionPoint(45,R.string.text_major_12b, 149, 146, R.string.text_part_12, 2, 2));

        getElements().add(part12);

        // Part13 takes header 150 and has majors only: one point, 151 at index 46.
        InspectionElement part13 = new InspectionElement(R.string.text_part_13, 150, 2, 2);

        part13.getMajorDefects().add(new InspectionPoint(46,R.string.text_major_13a, 151, 150, R.string.text_part_13, 2, 2));

        getElements().add(part13);

        // Part14 takes header 152 and has minors only: 153–154 at indices 47–48.
        InspectionElement part14 = new InspectionElement(R.string.text_part_14, 152, 2, 2);

        part14.getMinorDefects().add(new InspectionPoint(47,R.string.text_minor_14a, 153, 152, R.string.text_part_14, 2, 2));
        part14.getMinorDefects().add(new InspectionPoint(48,R.string.text_minor_14b, 154, 152, R.string.text_part_14, 2, 2));

        getElements().add(part14);

        // Part15 takes header 155, with minor 156 and major 157 at indices 49–50.
        InspectionElement part15 = new InspectionElement(R.string.text_part_15, 155, 2, 2);

        part15.getMinorDefects().add(new InspectionPoint(49,R.string.text_minor_15a, 156, 155, R.string.text_part_15, 2, 2));

        part15.getMajorDefects().add(new InspectionPoint(50,R.string.text_major_15a, 157, 155, R.string.text_part_15, 2, 2));

        getElements().add(part15);

        // Part16 takes header 158 and holds only minor 159, at index 51.
        InspectionElement part16 = new InspectionElement(R.string.text_part_16, 158, 2, 2);

        part16.getMinorDefects().add(new InspectionPoint(51,R.string.text_minor_16a, 159, 158, R.string.text_part_16, 2, 2));

        getElements().add(part16);

        // Part17 takes header 160. It has one minor at 161 and six majors at 162–167, spanning
        // indices 52–58.
        InspectionElement part17 = new InspectionElement(R.string.text_part_17, 160, 2, 2);

        part17.getMinorDefects().add(new InspectionPoint(52,R.string.text_minor_17a, 161, 160, R.string.text_part_17, 2, 2));

        part17.getMajorDefects().add(new InspectionPoint(53,R.string.text_major_17a, 162, 160, R.string.text_part_17, 2, 2));
        part17.getMajorDefects().add(new InspectionPoint(54,R.string.text_major_17b, 163, 160, R.string.text_part_17, 2, 2));
        part17.getMajorDefects().add(new InspectionPoint(55,R.string.text_major_17c, 164, 160, R.string.text_part_17, 2, 2));
        part17.getMajorDefects().add(new InspectionPoint(56,R.string.text_major_17d, 165, 160, R.string.text_part_17, 2, 2));
        part17.getMajorDefects().add(new InspectionPoint(57,R.string.text_major_17e, 166, 160, R.string.text_part_17, 2, 2));
        part17.getMajorDefects().add(new InspectionPoint(58,R.string.text_major_17f, 167, 160, R.string.text_part_17, 2, 2));

        getElements().add(part17);

        // Part18 takes header 168, with minors 169–170 and majors 171–174, covering indices 59–64.
        InspectionElement part18 = new InspectionElement(R.string.text_part_18, 168, 2, 2);

        part18.getMinorDefects().add(new InspectionPoint(59,R.string.text_minor_18a, 169, 168, R.string.text_part_18, 2, 2));
        part18.getMinorDefects().add(new InspectionPoint(60,R.string.text_minor_18b, 170, 168, R.string.text_part_18, 2, 2));

        part18.getMajorDefects().add(new InspectionPoint(61,R.string.text_major_18a, 171, 168, R.string.text_part_18, 2, 2));
        part18.getMajorDefects().add(new InspectionPoint(62,R.string.text_major_18b, 172, 168, R.string.text_part_18, 2, 2));
        part18.getMajorDefects().add(new InspectionPoint(63,R.string.text_major_18c, 173, 168, R.string.text_part_18, 2, 2));
        part18.getMajorDefects().add(new InspectionPoint(64,R.string.text_major_18d, 174, 168, R.string.text_part_18, 2, 2));

        getElements().add(part18);

        // Part19 takes header 175, with minor 176 and majors 177–178 at indices 65–67.
        InspectionElement part19 = new InspectionElement(R.string.text_part_19, 175, 2, 2);

        part19.getMinorDefects().add(new InspectionPoint(65,R.string.text_minor_19a, 176, 175, R.string.text_part_19, 2, 2));

        part19.getMajorDefects().add(new InspectionPoint(66,R.string.text_major_19a, 177, 175, R.string.text_part_19, 2, 2));
        part19.getMajorDefects().add(new InspectionPoint(67,R.string.text_major_19b, 178, 175, R.string.text_part_19, 2, 2));

        getElements().add(part19);

        // Part20 takes header 179. Three minors take 180–182 and four majors take 183–186,
        // covering indices 68–74.
        InspectionElement part20 = new InspectionElement(R.string.text_part_20, 179, 2, 2);

        part20.getMinorDefects().add(new InspectionPoint(68,R.string.text_minor_20a, 180, 179, R.string.text_part_20, 2, 2));
        part20.getMinorDefects().add(new InspectionPoint(69,R.string.text_minor_20b, 181, 179, R.string.text_part_20, 2, 2));
        part20.getMinorDefects().add(new InspectionPoint(70,R.string.text_minor_20c, 182, 179, R.string.text_part_20, 2, 2));

        part20.getMajorDefects().add(new InspectionPoint(71,R.string.text_major_20a, 183, 179, R.string.text_part_20, 2, 2));
        part20.getMajorDefects().add(new InspectionPoint(72,R.string.text_major_20b, 184, 179, R.string.text_part_20, 2, 2));
        part20.getMajorDefects().add(new InspectionPoint(73,R.string.text_major_20c, 185, 179, R.string.text_part_20, 2, 2));
        part20.getMajorDefects().add(new InspectionPoint(74,R.string.text_major_20d, 186, 179, R.string.text_part_20, 2, 2));

        getElements().add(part20);

        // Part21 takes header 187. Two minors take 188–189 and five majors take 190–194, covering
        // indices 75–81.
        InspectionElement part21 = new InspectionElement(R.string.text_part_21, 187, 2, 2);

        part21.getMinorDefects().add(new InspectionPoint(75,R.string.text_minor_21a, 188, 187, R.string.text_part_21, 2, 2));
        part21.getMinorDefects().add(new InspectionPoint(76,R.string.text_minor_21b, 189, 187, R.string.text_part_21, 2, 2));

        part21.getMajorDefects().add(new InspectionPoint(77,R.string.text_major_21a, 190, 187, R.string.text_part_21, 2, 2));
        part21.getMajorDefects().add(new InspectionPoint(78,R.string.text_major_21b, 191, 187, R.string.text_part_21, 2, 2));
        part21.getMajorDefects().add(new InspectionPoint(79,R.string.text_major_21c, 192, 187, R.string.text_part_21, 2, 2));
        part21.getMajorDefects().add(new InspectionPoint(80,R.string.text_major_21d, 193, 187, R.string.text_part_21, 2, 2));
        part21.getMajorDefects().add(new InspectionPoint(81,R.string.text_major_21e, 194, 187, R.string.text_part_21, 2, 2));

        getElements().add(part21);

        // Part22 takes header 195, with minors 196–197 and majors 198–200 at indices 82–86.
        InspectionElement part22 = new InspectionElement(R.string.text_part_22, 195, 2, 2);

        part22.getMinorDefects().add(new InspectionPoint(82,R.string.text_minor_22a, 196, 195, R.string.text_part_22, 2, 2));
        part22.getMinorDefects().add(new InspectionPoint(83,R.string.text_minor_22b, 197, 195, R.string.text_part_22, 2, 2));

        part22.getMajorDefects().add(new InspectionPoint(84,R.string.text_major_22a, 198, 195, R.string.text_part_22, 2, 2));
        part22.getMajorDefects().add(new InspectionPoint(85,R.string.text_major_22b, 199, 195, R.string.text_part_22, 2, 2));
        part22.getMajorDefects().add(new InspectionPoint(86,R.string.text_major_22c, 200, 195, R.string.text_part_22, 2, 2));

        getElements().add(part22);

        // Part23 is the last part. It takes header 201, minors 202–203 and major 204, ending at
        // index 89. The next entry number, 205, is List1's first header.
        InspectionElement part23 = new InspectionElement(R.string.text_part_23, 201, 2, 2);

        part23.getMinorDefects().add(new InspectionPoint(87,R.string.text_minor_23a, 202, 201, R.string.text_part_23, 2, 2));
        part23.getMinorDefects().add(new InspectionPoint(88,R.string.text_minor_23b, 203, 201, R.string.text_part_23, 2, 2));

        part23.getMajorDefects().add(new InspectionPoint(89,R.string.text_major_23a, 204, 201, R.string.text_part_23, 2, 2));

        // This add completes 24 groups and 90 points for Schedule1.
        getElements().add(part23);

    }

    /**
     * Builds a 26-group checklist with third value 7: a common group plus twenty-five numbered
     * parts. Indices run 0–109. All its entry numbers, common group included, form one contiguous
     * run from 570 to 704 in line order.
     */
    public void fillForCanadaSchedule2() {
        // Unlike the other Canadian methods, the common group here gets fresh numbers that simply
        // step by one per line, 570 through 586. This breaks the per-label offset pattern the
        // earlier methods share, and the labels match fillForCanadaSchedule1's, text_shafts
        // included.
        InspectionElement ctpat17 = new InspectionElement(R.string.text_ctpat_17, 0, 7, 1);
        ctpat17.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 570, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 571, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(2, R.string.text_shafts, 572, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 573, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 574, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 575, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 576, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 577, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 578, 0, R.string.text_ctpat_17, 7, 1));

        // Bumper is 579 here. It is the tenth line of the group, not a member of the 531–534
        // quartet.
        ctpat17.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 579, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 580, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 581, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 582, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 583, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 584, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 585, 0, R.string.text_ctpat_17, 7, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 586, 0, R.string.text_ctpat_17, 7, 1));

        getElements().add(ctpat17);


        // Part1 takes header 587, right after the common group's 586. Three minors take 588–590
        // and two majors take 591–592, covering indices 17–21.
        InspectionElement part1 = new InspectionElement(R.string.text_part_1_s2, 587, 7, 2);
        part1.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_2_1a, 588, 587, R.string.text_part_1_s2, 7, 2));
        part1.getMinorDefects().add(new InspectionPoint(18,R.string.text_minor_2_1b, 589, 587, R.string.text_part_1_s2, 7, 2));
        part1.getMinorDefects().add(new InspectionPoint(19,R.string.text_minor_2_1c, 590, 587, R.string.text_part_1_s2, 7, 2));

        part1.getMajorDefects().add(new InspectionPoint(20,R.string.text_major_2_1a, 591, 587, R.string.text_part_1_s2, 7, 2));
        part1.getMajorDefects().add(new InspectionPoint(21,R.string.text_major_2_1b, 592, 587, R.string.text_part_1_s2, 7, 2));

        getElements().add(part1);

        // Part2 takes header 593. Two minors take 594–595 and five majors take 596–600, covering
        // indices 22–28.
        InspectionElement part2 = new InspectionElement(R.string.text_part_2_s2, 593, 7, 2);

        part2.getMinorDefects().add(new InspectionPoint(22,R.string.text_minor_2_2a, 594, 593, R.string.text_part_2_s2, 7, 2));
        part2.getMinorDefects().add(new InspectionPoint(23,R.string.text_minor_2_2b, 595, 593, R.string.text_part_2_s2, 7, 2));

        part2.getMajorDefects().add(new InspectionPoint(24,R.string.text_major_2_2a, 596, 593, R.string.text_part_2_s2, 7, 2));
        part2.getMajorDefects().add(new InspectionPoint(25,R.string.text_major_2_2b, 597, 593, R.string.text_part_2_s2, 7, 2));
        part2.getMajorDefects().add(new InspectionPoint(26,R.string.text_major_2_2c, 598, 593, R.string.text_part_2_s2, 7, 2));
        part2.getMajorDefects().add(new InspectionPoint(27,R.string.text_major_2_2d, 599, 593, R.string.text_part_2_s2, 7, 2));
        part2.getMajorDefects().add(new InspectionPoint(28,R.string.text_major_2_2e, 600, 593, R.string.text_part_2_s2, 7, 2));

        getElements().add(part2);

        // Part3 takes header 601, with minor 602 and majors 603–604 at indices 29–31.
        InspectionElement part3 = new InspectionElement(R.string.text_part_3_s2, 601, 7, 2);

        part3.getMinorDefects().add(new InspectionPoint(29,R.string.text_minor_2_3a, 602, 601, R.string.text_part_3_s2, 7, 2));

        part3.getMajorDefects().add(new InspectionPoint(30,R.string.text_major_2_3a, 603, 601, R.string.text_part_3_s2, 7, 2));
        part3.getMajorDefects().add(new InspectionPoint(31,R.string.text_major_2_3b, 604, 601, R.string.text_part_3_s2, 7, 2));

        getElements().add(part3);

        // Part4 takes header 605, with minor 606 and majors 607–609, covering indices 32–35.
        InspectionElement part4 = new InspectionElement(R.string.text_part_4_s2, 605, 7, 2);

        part4.getMinorDefects().add(new InspectionPoint(32,R.string.text_minor_2_4a, 606, 605, R.string.text_part_4_s2, 7, 2));

        part4.getMajorDefects().add(new InspectionPoint(33,R.string.text_major_2_4a, 607, 605, R.string.text_part_4_s2, 7, 2));
        part4.getMajorDefects().add(new InspectionPoint(34,R.string.text_major_2_4b, 608, 605, R.string.text_part_4_s2, 7, 2));
        part4.getMajorDefects().add(new InspectionPoint(35,R.string.text_major_2_4c, 609, 605, R.string.text_part_4_s2, 7, 2));

        getElements().add(part4);

        // Part5 takes header 610 and has a single major, 611 at index 36, with no minors.
        InspectionElement part5 = new InspectionElement(R.string.text_part_5_s2, 610, 7, 2);

        part5.getMajorDefects().add(new InspectionPoint(36,R.string.text_major_2_5a, 611, 610, R.string.text_part_5_s2, 7, 2));

        getElements().add(part5);

        // Part6 takes header 612, with minors 613–614 and major 615 at indices 37–39.
        InspectionElement part6 = new InspectionElement(R.string.text_part_6_s2, 612, 7, 2);

        part6.getMinorDefects().add(new InspectionPoint(37,R.string.text_minor_2_6a, 613, 612, R.string.text_part_6_s2, 7, 2));
        part6.getMinorDefects().add(new InspectionPoint(38,R.string.text_minor_2_6b, 614, 612, R.string.text_part_6_s2, 7, 2));

        part6.getMajorDefects().add(new InspectionPoint(39,R.string.text_major_2_6a, 615, 612, R.string.text_part_6_s2, 7, 2));

        getElements().add(part6);

        // Part7 takes header 616, with minor 617 and major 618 at indices 40–41.
        InspectionElement part7 = new InspectionElement(R.string.text_part_7_s2, 616, 7, 2);

        part7.getMinorDefects().add(new InspectionPoint(40,R.string.text_minor_2_7a, 617, 616, R.string.text_part_7_s2, 7, 2));

        part7.getMajorDefects().add(new InspectionPoint(41,R.string.text_major_2_7a, 618, 616, R.string.text_part_7_s2, 7, 2));

        getElements().add(part7);

        // Part8 takes header 619, with minor 620 and major 621 at indices 42–43.
        InspectionElement part8 = new InspectionElement(R.string.text_part_8_s2, 619, 7, 2);

        part8.getMinorDefects().add(new InspectionPoint(42,R.string.text_minor_2_8a, 620, 619, R.string.text_part_8_s2, 7, 2));

        part8.getMajorDefects().add(new InspectionPoint(43,R.string.text_major_2_8a, 621, 619, R.string.text_part_8_s2, 7, 2));

        getElements().add(part8);

        // Part9 takes header 622, with minor 623 and majors 624–625 at indices 44–46.
        InspectionElement part9 = new InspectionElement(R.string.text_part_9_s2, 622, 7, 2);

        part9.getMinorDefects().add(new InspectionPoint(44,R.string.text_minor_2_9a, 623, 622, R.string.text_part_9_s2, 7, 2));

        part9.getMajorDefects().add(new InspectionPoint(45,R.string.text_major_2_9a, 624, 622, R.string.text_part_9_s2, 7, 2));
        part9.getMajorDefects().add(new InspectionPoint(46,R.string.text_major_2_9b, 625, 622, R.string.text_part_9_s2, 7, 2));

        getElements().add(part9);

        // Part10 takes header 626 and holds only minor 627, at index 47.
        InspectionElement part10 = new InspectionElement(R.string.text_part_10_s2, 626, 7, 2);

        part10.getMinorDefects().add(new InspectionPoint(47,R.string.text_minor_2_10a, 627, 626, R.string.text_part_10_s2, 7, 2));

        getElements().add(part10);

        // Part11 takes header 628, with minor 629 and major 630 at indices 48–49.
        InspectionElement part11 = new InspectionElement(R.string.text_part_11_s2, 628, 7, 2);

        part11.getMinorDefects().add(new InspectionPoint(48,R.string.text_minor_2_11a, 629, 628, R.string.text_part_11_s2, 7, 2));

        part11.getMajorDefects().add(new InspectionPoint(49,R.string.text_major_2_11a, 630, 628, R.string.text_part_11_s2, 7, 2));

        getElements().add(part11);

        // Part12 takes header 631. Three minors take 632–634 and one major takes 635, covering
        // indices 50–53.
        InspectionElement part12 = new InspectionElement(R.string.text_part_12_s2, 631, 7, 2);

        part12.getMinorDefects().add(new InspectionPoint(50,R.string.text_minor_2_12a, 632, 631, R.string.text_part_12_s2, 7, 2));
        part12.getMinorDefects().add(new InspectionPoint(51,R.string.text_minor_2_12b, 633, 631, R.string.text_part_12_s2, 7, 2));
        part12.getMinorDefects().add(new InspectionPoint(52,R.string.text_minor_2_12c, 634, 631, R.string.text_part_12_s2, 7, 2));

        part12.getMajorDefects().add(new InspectionPoint(53,R.string.text_major_2_12a, 635, 631, R.string.text_part_12_s2, 7, 2));

        getElements().add(part12);

        // Part13 takes header 636 and has majors only, 637–639 at indices 54–56.
        InspectionElement part13 = new InspectionElement(R.string.text_part_13_s2, 636, 7, 2);

        part13.getMajorDefects().add(new InspectionPoint(54,R.string.text_major_2_13a, 637, 636, R.string.text_part_13_s2, 7, 2));
        part13.getMajorDefects().add(new InspectionPoint(55,R.string.text_major_2_13b, 638, 636, R.string.text_part_13_s2, 7, 2));
        part13.getMajorDefects().add(new InspectionPoint(56,R.string.text_major_2_13c, 639, 636, R.string.text_part_13_s2, 7, 2));

        getElements().add(part13);

        // Part14 takes header 640 and has one major, 641 at index 57.
        InspectionElement part14 = new InspectionElement(R.string.text_part_14_s2, 640, 7, 2);

        part14.getMajorDefects().add(new InspectionPoint(57,R.string.text_major_2_14a, 641, 640, R.string.text_part_14_s2, 7, 2));

        getElements().add(part14);

        // Part15 takes header 642, with minors 643–644 and major 645 at indices 58–60.
        InspectionElement part15 = new InspectionElement(R.string.text_part_15_s2, 642, 7, 2);

        part15.getMinorDefects().add(new InspectionPoint(58,R.string.text_minor_2_15a, 643, 642, R.string.text_part_15_s2, 7, 2));
        part15.getMinorDefects().add(new InspectionPoint(59,R.string.text_minor_2_15b, 644, 642, R.string.text_part_15_s2, 7, 2));

        part15.getMajorDefects().add(new InspectionPoint(60,R.string.text_major_2_15a, 645, 642, R.string.text_part_15_s2, 7, 2));

        getElements().add(part15);

        // Part16 takes header 646, with minor 647 and major 648 at indices 61–62.
        InspectionElement part16 = new InspectionElement(R.string.text_part_16_s2, 646, 7, 2);

        part16.getMinorDefects().add(new InspectionPoint(61,R.string.text_minor_2_16a, 647, 646, R.string.text_part_16_s2, 7, 2));

        part16.getMajorDefects().add(new InspectionPoint(62,R.string.text_major_2_16a, 648, 646, R.string.text_part_16_s2, 7, 2));

        getElements().add(part16);

        // Part17 takes header 649 and holds only minor 650, at index 63.
        InspectionElement part17 = new InspectionElement(R.string.text_part_17_s2, 649, 7, 2);

        part17.getMinorDefects().add(new InspectionPoint(63,R.string.text_minor_2_17a, 650, 649, R.string.text_part_17_s2, 7, 2));

        getElements().add(part17);

        // Part18 takes header 651. One minor takes 652 and six majors take 653–658, covering
        // indices 64–70.
        InspectionElement part18 = new InspectionElement(R.string.text_part_18_s2, 651, 7, 2);

        part18.getMinorDefects().add(new InspectionPoint(64,R.string.text_minor_2_18a, 652, 651, R.string.text_part_18_s2, 7, 2));

        part18.getMajorDefects().add(new InspectionPoint(65,R.string.text_major_2_18a, 653, 651, R.string.text_part_18_s2, 7, 2));
        part18.getMajorDefects().add(new InspectionPoint(66,R.string.text_major_2_18b, 654, 651, R.string.text_part_18_s2, 7, 2));
        part18.getMajorDefects().add(new InspectionPoint(67,R.string.text_major_2_18c, 655, 651, R.string.text_part_18_s2, 7, 2));
        part18.getMajorDefects().add(new InspectionPoint(68,R.string.text_major_2_18d, 656, 651, R.string.text_part_18_s2, 7, 2));
        part18.getMajorDefects().add(new InspectionPoint(69,R.string.text_major_2_18e, 657, 651, R.string.text_part_18_s2, 7, 2));
        part18.getMajorDefects().add(new InspectionPoint(70,R.string.text_major_2_18f, 658, 651, R.string.text_part_18_s2, 7, 2));

        getElements().add(part18);

        // Part19 takes header 659. Three minors take 660–662 and four majors take 663–666,
        // covering indices 71–77.
        InspectionElement part19 = new InspectionElement(R.string.text_part_19_s2, 659, 7, 2);

        part19.getMinorDefects().add(new InspectionPoint(71,R.string.text_minor_2_19a, 660, 659, R.string.text_part_19_s2, 7, 2));
        part19.getMinorDefects().add(new InspectionPoint(72,R.string.text_minor_2_19b, 661, 659, R.string.text_part_19_s2, 7, 2));
        part19.getMinorDefects().add(new InspectionPoint(73,R.string.text_minor_2_19c, 662, 659, R.string.text_part_19_s2, 7, 2));

        part19.getMajorDefects().add(new InspectionPoint(74,R.string.text_major_2_19a, 663, 659, R.string.text_part_19_s2, 7, 2));
        part19.getMajorDefects().add(new InspectionPoint(75,R.string.text_major_2_19b, 664, 659, R.string.text_part_19_s2, 7, 2));
        part19.getMajorDefects().add(new InspectionPoint(76,R.string.text_major_2_19c, 665, 659, R.string.text_part_19_s2, 7, 2));
        part19.getMajorDefects().add(new InspectionPoint(77,R.string.text_major_2_19d, 666, 659, R.string.text_part_19_s2, 7, 2));

        getElements().add(part19);

        // Part20 takes header 667. Five minors take 668–672 and two majors take 673–674, covering
        // indices 78–84.
        InspectionElement part20 = new InspectionElement(R.string.text_part_20_s2, 667, 7, 2);

        part20.getMinorDefects().add(new InspectionPoint(78,R.string.text_minor_2_20a, 668, 667, R.string.text_part_20_s2, 7, 2));
        part20.getMinorDefects().add(new InspectionPoint(79,R.string.text_minor_2_20b, 669, 667, R.string.text_part_20_s2, 7, 2));
        part20.getMinorDefects().add(new InspectionPoint(80,R.string.text_minor_2_20c, 670, 667, R.string.text_part_20_s2, 7, 2));
        part20.getMinorDefects().add(new InspectionPoint(81,R.string.text_minor_2_20d, 671, 667, R.string.text_part_20_s2, 7, 2));
        part20.getMinorDefects().add(new InspectionPoint(82,R.string.text_minor_2_20e, 672, 667, R.string.text_part_20_s2, 7, 2));

        part20.getMajorDefects().add(new InspectionPoint(83,R.string.text_major_2_20a, 673, 667, R.string.text_part_20_s2, 7, 2));
        part20.getMajorDefects().add(new InspectionPoint(84,R.string.text_major_2_20b, 674, 667, R.string.text_part_20_s2, 7, 2));

        getElements().add(part20);

        // Part21 takes header 675, with minor 676 and majors 677–678 at indices 85–87.
        InspectionElement part21 = new InspectionElement(R.string.text_part_21_s2, 675, 7, 2);

        part21.getMinorDefects().add(new InspectionPoint(85,R.string.text_minor_2_21a, 676, 675, R.string.text_part_21_s2, 7, 2));

        part21.getMajorDefects().add(new InspectionPoint(86,R.string.text_major_2_21a, 677, 675, R.string.text_part_21_s2, 7, 2));
        part21.getMajorDefects().add(new InspectionPoint(87,R.string.text_major_2_21b, 678, 675, R.string.text_part_21_s2, 7, 2));

        getElements().add(part21);

        // Part22 takes header 679. Three minors take 680–682 and four majors take 683–686,
        // covering indices 88–94.
        InspectionElement part22 = new InspectionElement(R.string.text_part_22_s2, 679, 7, 2);

        part22.getMinorDefects().add(new InspectionPoint(88,R.string.text_minor_2_22a, 680, 679, R.string.text_part_22_s2, 7, 2));
        part22.getMinorDefects().add(new InspectionPoint(89,R.string.text_minor_2_22b, 681, 679, R.string.text_part_22_s2, 7, 2));
        part22.getMinorDefects().add(new InspectionPoint(90,R.string.text_minor_2_22c, 682, 679, R.string.text_part_22_s2, 7, 2));

        part22.getMajorDefects().add(new InspectionPoint(91,R.string.text_major_2_22a, 683, 679, R.string.text_part_22_s2, 7, 2));
        part22.getMajorDefects().add(new InspectionPoint(92,R.string.text_major_2_22b, 684, 679, R.string.text_part_22_s2, 7, 2));
        part22.getMajorDefects().add(new InspectionPoint(93,R.string.text_major_2_22c, 685, 679, R.string.text_part_22_s2, 7, 2));
        part22.getMajorDefects().add(new InspectionPoint(94,R.string.text_major_2_22d, 686, 679, R.string.text_part_22_s2, 7, 2));

        getElements().add(part22);

        // Part23 takes header 687. Two minors take 688–689 and five majors take 690–694, covering
        // indices 95–101.
        InspectionElement part23 = new InspectionElement(R.string.text_part_23_s2, 687, 7, 2);

        part23.getMinorDefects().add(new InspectionPoint(95,R.string.text_minor_2_23a, 688, 687, R.string.text_part_23_s2, 7, 2));
        part23.getMinorDefects().add(new InspectionPoint(96,R.string.text_minor_2_23b, 689, 687, R.string.text_part_23_s2, 7, 2));

        part23.getMajorDefects().add(new InspectionPoint(97,R.string.text_major_2_23a, 690, 687, R.string.text_part_23_s2, 7, 2));
        // The text_major_2_23a_1 entry sits between the a and b majors. It takes index 98 and
        // entry 691, so the later majors shift up by one in both runs.
        part23.getMajorDefects().add(new InspectionPoint(98,R.string.text_major_2_23a_1, 691, 687, R.string.text_part_23_s2, 7, 2));
        part23.getMajorDefects().add(new InspectionPoint(99,R.string.text_major_2_23b, 692, 687, R.string.text_part_23_s2, 7, 2));
        part23.getMajorDefects().add(new InspectionPoint(100,R.string.text_major_2_23c, 693, 687, R.string.text_part_23_s2, 7, 2));
        part23.getMajorDefects().add(new InspectionPoint(101,R.string.text_major_2_23d, 694, 687, R.string.text_part_23_s2, 7, 2));

        getElements().add(part23);

        // Part24 takes header 695, with minors 696–697 and majors 698–700, covering indices
        // 102–106.
        InspectionElement part24 = new InspectionElement(R.string.text_part_24_s2, 695, 7, 2);

        part24.getMinorDefects().add(new InspectionPoint(102,R.string.text_minor_2_24a, 696, 695, R.string.text_part_24_s2, 7, 2));
        part24.getMinorDefects().add(new InspectionPoint(103,R.string.text_minor_2_24b, 697, 695, R.string.text_part_24_s2, 7, 2));

        part24.getMajorDefects().add(new InspectionPoint(104,R.string.text_major_2_24a, 698, 695, R.string.text_part_24_s2, 7, 2));
        part24.getMajorDefects().add(new InspectionPoint(105,R.string.text_major_2_24b, 699, 695, R.string.text_part_24_s2, 7, 2));
        part24.getMajorDefects().add(new InspectionPoint(106,R.string.text_major_2_24c, 700, 695, R.string.text_part_24_s2, 7, 2));

        getElements().add(part24);

        // Part25 is the last part. It takes header 701, minors 702–703 and major 704, ending at
        // index 109. fillForCanadaSchedule3 starts at 705.
        InspectionElement part25 = new InspectionElement(R.string.text_part_25_s2, 701, 7, 2);

        part25.getMinorDefects().add(new InspectionPoint(107,R.string.text_minor_2_25a, 702, 701, R.string.text_part_25_s2, 7, 2));
        part25.getMinorDefects().add(new InspectionPoint(108,R.string.text_minor_2_25b, 703, 701, R.string.text_part_25_s2, 7, 2));

        part25.getMajorDefects().add(new InspectionPoint(109,R.string.text_major_2_25a, 704, 701, R.string.text_part_25_s2, 7, 2));

        // This add completes 26 groups and 110 points for Schedule2.
        getElements().add(part25);
    }

    /**
     * Builds a 23-group checklist with third value 8. Indices run 0–92, and entry numbers form one
     * contiguous run from 705 to 819 in line order. Unlike the other methods, the points in the
     * numbered parts get their fourth argument from the part itself through getHosHeaderDefectId()
     * instead of a repeated literal.
     */
    public void fillForCanadaSchedule3() {
        // The common group steps by one per line from 705 to 721, following the same layout as
        // fillForCanadaSchedule2's 570–586 block.
        InspectionElement ctpat17 = new InspectionElement(R.string.text_ctpat_17, 0, 8, 1);
        ctpat17.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 705, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 706, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(2, R.string.text_shafts, 707, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 708, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 709, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 710, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 711, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 712, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 713, 0, R.string.text_ctpat_17, 8, 1));

        // Bumper takes 714, the tenth value of the 705–721 block, at major index 9.
        ctpat17.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 714, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 715, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 716, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 717, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 718, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 719, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 720, 0, R.string.text_ctpat_17, 8, 1));
        ctpat17.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 721, 0, R.string.text_ctpat_17, 8, 1));

        getElements().add(ctpat17);


        // Part1 takes header 722. Because the points below call part1.getHosHeaderDefectId(), the
        // header number is written only once, but each point line must name its own part variable.
        // A line copied into another part without renaming would still read from part1.
        InspectionElement part1 = new InspectionElement(R.string.text_part_1_s3, 722, 8, 2);
        // First of three minors at 723–725 (indices 17–19). The majors that follow take 726–727,
        // and part2 begins at 728.
        part1.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_3_1a, 723, part1.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 2));
        part1.getMinorDefects().add(new InspectionPoint(18,R.string.text_minor_3_1b, 724, part1.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 2));
        part1.getMinorDefects().add(new InspectionPoint(19,R.string.text_minor_3_1c, 725, part1.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 2));

        part1.getMajorDefects().add(new InspectionPoint(20,R.string.text_major_3_1a, 726, part1.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 2));
        part1.getMajorDefects().add(new InspectionPoint(21,R.string.text_major_3_1b, 727, part1.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 2));

        getElements().add(part1);

        // Part2 takes header 728. Two minors take 729–730 and five majors take 731–735, covering
        // indices 22–28.
        InspectionElement part2 = new InspectionElement(R.string.text_part_2_s3, 728, 8, 2);

        part2.getMinorDefects().add(new InspectionPoint(22,R.string.text_minor_3_2a, 729, part2.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 2));
        part2.getMinorDefects().add(new InspectionPoint(23,R.string.text_minor_3_2b, 730, part2.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 2));

        part2.getMajorDefects().add(new InspectionPoint(24,R.string.text_major_3_2a, 731, part2.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 2));
        part2.getMajorDefects().add(new InspectionPoint(25,R.string.text_major_3_2b, 732, part2.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 2));
        part2.getMajorDefects().add(new InspectionPoint(26,R.string.text_major_3_2c, 733, part2.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 2));
        part2.getMajorDefects().add(new InspectionPoint(27,R.string.text_major_3_2d, 734, part2.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 2));
        part2.getMajorDefects().add(new InspectionPoint(28,R.string.text_major_3_2e, 735, part2.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 2));

        getElements().add(part2);

        // Part3 takes header 736, with minor 737 and majors 738–740, covering indices 29–32.
        InspectionElement part3 = new InspectionElement(R.string.text_part_3_s3, 736, 8, 2);

        part3.getMinorDefects().add(new InspectionPoint(29,R.string.text_minor_3_3a, 737, part3.getHosHeaderDefectId(), R.string.text_part_3_s3, 8, 2));

        part3.getMajorDefects().add(new InspectionPoint(30,R.string.text_major_3_3a, 738, part3.getHosHeaderDefectId(), R.string.text_part_3_s3, 8, 2));
        part3.getMajorDefects().add(new InspectionPoint(31,R.string.text_major_3_3b, 739, part3.getHosHeaderDefectId(), R.string.text_part_3_s3, 8, 2));
        part3.getMajorDefects().add(new InspectionPoint(32,R.string.text_major_3_3c, 740, part3.getHosHeaderDefectId(), R.string.text_part_3_s3, 8, 2));

        getElements().add(part3);

        // Part4 takes header 741 and has majors only, 742–744 at indices 33–35.
        InspectionElement part4 = new InspectionElement(R.string.text_part_4_s3, 741, 8, 2);

        part4.getMajorDefects().add(new InspectionPoint(33,R.string.text_major_3_4a, 742, part4.getHosHeaderDefectId(), R.string.text_part_4_s3, 8, 2));
        part4.getMajorDefects().add(new InspectionPoint(34,R.string.text_major_3_4b, 743, part4.getHosHeaderDefectId(), R.string.text_part_4_s3, 8, 2));
        part4.getMajorDefects().add(new InspectionPoint(35,R.string.text_major_3_4c, 744, part4.getHosHeaderDefectId(), R.string.text_part_4_s3, 8, 2));

        getElements().add(part4);

        // Part5 takes header 745, with minors 746–747 and major 748 at indices 36–38.
        InspectionElement part5 = new InspectionElement(R.string.text_part_5_s3, 745, 8, 2);

        part5.getMinorDefects().add(new InspectionPoint(36,R.string.text_minor_3_5a, 746, part5.getHosHeaderDefectId(), R.string.text_part_5_s3, 8, 2));
        part5.getMinorDefects().add(new InspectionPoint(37,R.string.text_minor_3_5b, 747, part5.getHosHeaderDefectId(), R.string.text_part_5_s3, 8, 2));

        part5.getMajorDefects().add(new InspectionPoint(38,R.string.text_major_3_5a, 748, part5.getHosHeaderDefectId(), R.string.text_part_5_s3, 8, 2));

        getElements().add(part5);

        // Part6 takes header 749, with minor 750 and major 751 at indices 39–40.
        InspectionElement part6 = new InspectionElement(R.string.text_part_6_s3, 749, 8, 2);

        part6.getMinorDefects().add(new InspectionPoint(39,R.string.text_minor_3_6a, 750, part6.getHosHeaderDefectId(), R.string.text_part_6_s3, 8, 2));

        part6.getMajorDefects().add(new InspectionPoint(40,R.string.text_major_3_6a, 751, part6.getHosHeaderDefectId(), R.string.text_part_6_s3, 8, 2));

        getElements().add(part6);

        // Part7 takes header 752, with minor 753 and major 754 at indices 41–42.
        InspectionElement part7 = new InspectionElement(R.string.text_part_7_s3, 752, 8, 2);

        part7.getMinorDefects().add(new InspectionPoint(41,R.string.text_minor_3_7a, 753, part7.getHosHeaderDefectId(), R.string.text_part_7_s3, 8, 2));

        part7.getMajorDefects().add(new InspectionPoint(42,R.string.text_major_3_7a, 754, part7.getHosHeaderDefectId(), R.string.text_part_7_s3, 8, 2));

        getElements().add(part7);

        // Part8 takes header 755 and holds only minor 756, at index 43.
        InspectionElement part8 = new InspectionElement(R.string.text_part_8_s3, 755, 8, 2);

        part8.getMinorDefects().add(new InspectionPoint(43,R.string.text_minor_3_8a, 756, part8.getHosHeaderDefectId(), R.string.text_part_8_s3, 8, 2));

        getElements().add(part8);

        // Part9 takes header 757, with minor 758 and major 759 at indices 44–45.
        InspectionElement part9 = new InspectionElement(R.string.text_part_9_s3, 757, 8, 2);

        part9.getMinorDefects().add(new InspectionPoint(44,R.string.text_minor_3_9a, 758, part9.getHosHeaderDefectId(), R.string.text_part_9_s3, 8, 2));

        part9.getMajorDefects().add(new InspectionPoint(45,R.string.text_major_3_9a, 759, part9.getHosHeaderDefectId(), R.string.text_part_9_s3, 8, 2));

        getElements().add(part9);

        // Part10 takes header 760 and holds minors 761–762 only, at indices 46–47.
        InspectionElement part10 = new InspectionElement(R.string.text_part_10_s3, 760, 8, 2);

        part10.getMinorDefects().add(new InspectionPoint(46,R.string.text_minor_3_10a, 761, part10.getHosHeaderDefectId(), R.string.text_part_10_s3, 8, 2));
        part10.getMinorDefects().add(new InspectionPoint(47,R.string.text_minor_3_10b, 762, part10.getHosHeaderDefectId(), R.string.text_part_10_s3, 8, 2));

        getElements().add(part10);

        // Part11 takes header 763 and has majors only, 764–766 at indices 48–50.
        InspectionElement part11 = new InspectionElement(R.string.text_part_11_s3, 763, 8, 2);

        part11.getMajorDefects().add(new InspectionPoint(48,R.string.text_major_3_11a, 764, part11.getHosHeaderDefectId(), R.string.text_part_11_s3, 8, 2));
        part11.getMajorDefects().add(new InspectionPoint(49,R.string.text_major_3_11b, 765, part11.getHosHeaderDefectId(), R.string.text_part_11_s3, 8, 2));
        part11.getMajorDefects().add(new InspectionPoint(50,R.string.text_major_3_11c, 766, part11.getHosHeaderDefectId(), R.string.text_part_11_s3, 8, 2));

        getElements().add(part11);

        // Part12 takes header 767 and has one major, 768 at index 51.
        InspectionElement part12 = new InspectionElement(R.string.text_part_12_s3, 767, 8, 2);

        part12.getMajorDefects().add(new InspectionPoint(51,R.string.text_major_3_12a, 768, part12.getHosHeaderDefectId(), R.string.text_part_12_s3, 8, 2));

        getElements().add(part12);

        // Part13 takes header 769, with minors 770–771 and major 772 at indices 52–54.
        InspectionElement part13 = new InspectionElement(R.string.text_part_13_s3, 769, 8, 2);

        part13.getMinorDefects().add(new InspectionPoint(52,R.string.text_minor_3_13a, 770, part13.getHosHeaderDefectId(), R.string.text_part_13_s3, 8, 2));
        part13.getMinorDefects().add(new InspectionPoint(53,R.string.text_minor_3_13b, 771, part13.getHosHeaderDefectId(), R.string.text_part_13_s3, 8, 2));

        part13.getMajorDefects().add(new InspectionPoint(54,R.string.text_major_3_13a, 772, part13.getHosHeaderDefectId(), R.string.text_part_13_s3, 8, 2));

        getElements().add(part13);

        // Part14 takes header 773, with minor 774 and major 775 at indices 55–56.
        InspectionElement part14 = new InspectionElement(R.string.text_part_14_s3, 773, 8, 2);

        part14.getMinorDefects().add(new InspectionPoint(55,R.string.text_minor_3_14a, 774, part14.getHosHeaderDefectId(), R.string.text_part_14_s3, 8, 2));

        part14.getMajorDefects().add(new InspectionPoint(56,R.string.text_major_3_14a, 775, part14.getHosHeaderDefectId(), R.string.text_part_14_s3, 8, 2));

        getElements().add(part14);

        // Part15 takes header 776 and holds only minor 777, at index 57.
        InspectionElement part15 = new InspectionElement(R.string.text_part_15_s3, 776, 8, 2);

        part15.getMinorDefects().add(new InspectionPoint(57,R.string.text_minor_3_15a, 777, part15.getHosHeaderDefectId(), R.string.text_part_15_s3, 8, 2));

        getElements().add(part15);

        // Part16 takes header 778. Three minors take 779–781 and four majors take 782–785,
        // covering indices 58–64.
        InspectionElement part16 = new InspectionElement(R.string.text_part_16_s3, 778, 8, 2);

        part16.getMinorDefects().add(new InspectionPoint(58,R.string.text_minor_3_16a, 779, part16.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 2));
        part16.getMinorDefects().add(new InspectionPoint(59,R.string.text_minor_3_16b, 780, part16.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 2));
        part16.getMinorDefects().add(new InspectionPoint(60,R.string.text_minor_3_16c, 781, part16.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 2));

        part16.getMajorDefects().add(new InspectionPoint(61,R.string.text_major_3_16a, 782, part16.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 2));
        part16.getMajorDefects().add(new InspectionPoint(62,R.string.text_major_3_16b, 783, part16.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 2));
        part16.getMajorDefects().add(new InspectionPoint(63,R.string.text_major_3_16c, 784, part16.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 2));
        part16.getMajorDefects().add(new InspectionPoint(64,R.string.text_major_3_16d, 785, part16.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 2));

        getElements().add(part16);

        // Part17 takes header 786. Five minors take 787–791 and two majors take 792–793, covering
        // indices 65–71.
        InspectionElement part17 = new InspectionElement(R.string.text_part_17_s3, 786, 8, 2);

        part17.getMinorDefects().add(new InspectionPoint(65,R.string.text_minor_3_17a, 787, part17.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 2));
        part17.getMinorDefects().add(new InspectionPoint(66,R.string.text_minor_3_17b, 788, part17.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 2));
        part17.getMinorDefects().add(new InspectionPoint(67,R.string.text_minor_3_17c, 789, part17.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 2));
        part17.getMinorDefects().add(new InspectionPoint(68,R.string.text_minor_3_17d, 790, part17.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 2));
        part17.getMinorDefects().add(new InspectionPoint(69,R.string.text_minor_3_17e, 791, part17.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 2));

        part17.getMajorDefects().add(new InspectionPoint(70,R.string.text_major_3_17a, 792, part17.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 2));
        part17.getMajorDefects().add(new InspectionPoint(71,R.string.text_major_3_17b, 793, part17.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 2));

        getElements().add(part17);

        // Part18 takes header 794, with minor 795 and major 796 at indices 72–73.
        InspectionElement part18 = new InspectionElement(R.string.text_part_18_s3, 794, 8, 2);

        part18.getMinorDefects().add(new InspectionPoint(72,R.string.text_minor_3_18a, 795, part18.getHosHeaderDefectId(), R.string.text_part_18_s3, 8, 2));

        part18.getMajorDefects().add(new InspectionPoint(73,R.string.text_major_3_18a, 796, part18.getHosHeaderDefectId(), R.string.text_part_18_s3, 8, 2));

        getElements().add(part18);

        // Part19 takes header 797, with minor 798 and majors 799–800 at indices 74–76.
        InspectionElement part19 = new InspectionElement(R.string.text_part_19_s3, 797, 8, 2);

        part19.getMinorDefects().add(new InspectionPoint(74,R.string.text_minor_3_19a, 798, part19.getHosHeaderDefectId(), R.string.text_part_19_s3, 8, 2));

        part19.getMajorDefects().add(new InspectionPoint(75,R.string.text_major_3_19a, 799, part19.getHosHeaderDefectId(), R.string.text_part_19_s3, 8, 2));
        part19.getMajorDefects().add(new InspectionPoint(76,R.string.text_major_3_19b, 800, part19.getHosHeaderDefectId(), R.string.text_part_19_s3, 8, 2));

        getElements().add(part19);

        // Part20 takes header 801. Two minors take 802–803 and six majors take 804–809, covering
        // indices 77–84.
        InspectionElement part20 = new InspectionElement(R.string.text_part_20_s3, 801, 8, 2);

        part20.getMinorDefects().add(new InspectionPoint(77,R.string.text_minor_3_20a, 802, part20.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 2));
        part20.getMinorDefects().add(new InspectionPoint(78,R.string.text_minor_3_20b, 803, part20.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 2));

        part20.getMajorDefects().add(new InspectionPoint(79,R.string.text_major_3_20a, 804, part20.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 2));
        // The text_major_3_20a_1 entry follows text_major_3_20a, as in Schedule2's part23. It
        // takes index 80 and entry 805, pushing b through e to 806–809.
        part20.getMajorDefects().add(new InspectionPoint(80,R.string.text_major_3_20a_1, 805, part20.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 2));
        part20.getMajorDefects().add(new InspectionPoint(81,R.string.text_major_3_20b, 806, part20.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 2));
        part20.getMajorDefects().add(new InspectionPoint(82,R.string.text_major_3_20c, 807, part20.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 2));
        part20.getMajorDefects().add(new InspectionPoint(83,R.string.text_major_3_20d, 808, part20.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 2));
        part20.getMajorDefects().add(new InspectionPoint(84,R.string.text_major_3_20e, 809, part20.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 2));

        getElements().add(part20);

        // Part21 takes header 810, with minors 811–812 and majors 813–815, covering indices 85–89.
        InspectionElement part21 = new InspectionElement(R.string.text_part_21_s3, 810, 8, 2);

        part21.getMinorDefects().add(new InspectionPoint(85,R.string.text_minor_3_21a, 811, part21.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 2));
        part21.getMinorDefects().add(new InspectionPoint(86,R.string.text_minor_3_21b, 812, part21.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 2));

        part21.getMajorDefects().add(new InspectionPoint(87,R.string.text_major_3_21a, 813, part21.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 2));
        part21.getMajorDefects().add(new InspectionPoint(88,R.string.text_major_3_21b, 814, part21.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 2));
        part21.getMajorDefects().add(new InspectionPoint(89,R.string.text_major_3_21c, 815, part21.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 2));

        getElements().add(part21);

        // Part22 is the last part. It takes header 816, minors 817–818 and major 819, ending at
        // index 92.
        InspectionElement part22 = new InspectionElement(R.string.text_part_22_s3, 816, 8, 2);

        part22.getMinorDefects().add(new InspectionPoint(90,R.string.text_minor_3_22a, 817, part22.getHosHeaderDefectId(), R.string.text_part_22_s3, 8, 2));
        part22.getMinorDefects().add(new InspectionPoint(91,R.string.text_minor_3_22b, 818, part22.getHosHeaderDefectId(), R.string.text_part_22_s3, 8, 2));

        part22.getMajorDefects().add(new InspectionPoint(92,R.string.text_major_3_22a, 819, part22.getHosHeaderDefectId(), R.string.text_part_22_s3, 8, 2));

        // This add completes 23 groups and 93 points for Schedule3.
        getElements().add(part22);
    }

    /**
     * Builds three groups with third value 6 and fourth value 4. Unlike the Canadian parts, each
     * group is constructed with 0 as its second argument, and each point passes 0 as its fourth.
     * Indices run 0–32 and entry numbers 67–99, both contiguous in line order.
     */
    public void fillForCrane() {
        // The first group holds three minors (indices 0–2, entries 67–69) and three majors
        // (indices 3–5, entries 70–72).
        InspectionElement cranOper = new InspectionElement(R.string.item_dvir_name_crane_operators_daily, 0, 6, 4);
        cranOper.getMinorDefects().add(new InspectionPoint(0, R.string.text_crane_horn, 67, 0, R.string.item_dvir_name_crane_operators_daily, 6, 4));
        cranOper.getMinorDefects().add(new InspectionPoint(1, R.string.text_crane_mirror, 68, 0, R.string.item_dvir_name_crane_operators_daily, 6, 4));
        cranOper.getMinorDefects().add(new InspectionPoint(2, R.string.text_crane_lights, 69, 0, R.string.item_dvir_name_crane_operators_daily, 6, 4));
        cranOper.getMajorDefects().add(new InspectionPoint(3, R.string.text_crane_lugs, 70, 0, R.string.item_dvir_name_crane_operators_daily, 6, 4));
        // The text_crane_outrigger label is used here with entry 71 and again in the next group's
        // major list with entry 86. The label alone therefore does not identify a point; its index
        // or entry number does.
        cranOper.getMajorDefects().add(new InspectionPoint(4, R.string.text_crane_outrigger, 71, 0, R.string.item_dvir_name_crane_operators_daily, 6, 4));
        cranOper.getMajorDefects().add(new InspectionPoint(5, R.string.text_crane_radiator, 72, 0, R.string.item_dvir_name_crane_operators_daily, 6, 4));
        getElements().add(cranOper);

        // The second group also passes 0 as its second argument. Its thirteen minors take indices
        // 6–18 and entries 73–85, and its eleven majors take indices 19–29 and entries 86–96.
        InspectionElement upperUnit = new InspectionElement(R.string.item_dvir_name_crane_upper_unit, 0, 6, 4);
        upperUnit.getMinorDefects().add(new InspectionPoint(6, R.string.text_crane_control, 73, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(7, R.string.text_crane_swing, 74, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(8, R.string.text_crane_hoist, 75, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(9, R.string.text_crane_telescope, 76, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(10, R.string.text_crane_aux_drum, 77, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(11, R.string.text_crane_main_drump, 78, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(12, R.string.text_crane_brakes, 79, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(13, R.string.text_crane_hydraulic, 80, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(14, R.string.text_crane_locking, 81, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(15, R.string.text_crane_oil, 82, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(16, R.string.text_crane_boom_angle_indicator, 83, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(17, R.string.text_crane_signal_horn, 84, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMinorDefects().add(new InspectionPoint(18, R.string.text_crane_pto, 85, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        // Second use of text_crane_outrigger, now at index 19 and entry 86 under this group's
        // label rather than the first group's.
        upperUnit.getMajorDefects().add(new InspectionPoint(19, R.string.text_crane_outrigger, 86, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(20, R.string.text_crane_wire, 87, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(21, R.string.text_crane_boon, 88, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(22, R.string.text_crane_overall, 89, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(23, R.string.text_crane_auto_boom, 90, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(24, R.string.text_crane_cable, 91, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(25, R.string.text_crane_wedge, 92, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(26, R.string.text_crane_lubrication, 93, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(27, R.string.text_crane_fluid, 94, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(28, R.string.text_crane_hooks, 95, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        upperUnit.getMajorDefects().add(new InspectionPoint(29, R.string.text_crane_turn, 96, 0, R.string.item_dvir_name_crane_upper_unit, 6, 4));
        getElements().add(upperUnit);

        // The last group holds two minors (indices 30–31, entries 97–98) and one major (index 32,
        // entry 99). Entry 99 sits right below the 100 that fillForCanadaSchedule1 gives
        // text_shafts.
        InspectionElement docs = new InspectionElement(R.string.item_dvir_name_crane_documentation, 0, 6, 4);
        docs.getMinorDefects().add(new InspectionPoint(30, R.string.text_crane_certification, 97, 0, R.string.item_dvir_name_crane_documentation, 6, 4));
        docs.getMinorDefects().add(new InspectionPoint(31, R.string.text_crane_annual_permit, 98, 0, R.string.item_dvir_name_crane_documentation, 6, 4));
        docs.getMajorDefects().add(new InspectionPoint(32, R.string.text_crane_registration, 99, 0, R.string.item_dvir_name_crane_documentation, 6, 4));
        getElements().add(docs);
    }

    /**
     * Builds two groups with third value 1 and fourth value 2. The common group here gets 2 as its
     * fourth value, where the Canadian methods give it 1. Indices run 0–43 and entry numbers 1–44,
     * so in this method each entry number is its index plus one.
     */
    public void fillForUSA() {
        // This common group is smaller than the Canadian one, with five minors (entries 1–5) and
        // four majors (entries 6–9). Several labels switch sides: engine is minor here but major
        // in the Canadian lists, and drive shafts and exhaust are major here but minor there.
        InspectionElement ctpat17 = new InspectionElement(R.string.text_ctpat_17, 0, 1, 2);
        ctpat17.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 1, 0, R.string.text_ctpat_17, 1, 2));
        ctpat17.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 2, 0, R.string.text_ctpat_17, 1, 2));
        // Engine takes index 2 and entry 3. As an example of the offset, the entry number is the
        // index plus one.
        ctpat17.getMinorDefects().add(new InspectionPoint(2, R.string.text_engine, 3, 0, R.string.text_ctpat_17, 1, 2));
        ctpat17.getMinorDefects().add(new InspectionPoint(3, R.string.text_floor, 4, 0, R.string.text_ctpat_17, 1, 2));
        ctpat17.getMinorDefects().add(new InspectionPoint(4, R.string.text_tires, 5, 0, R.string.text_ctpat_17, 1, 2));

        ctpat17.getMajorDefects().add(new InspectionPoint(5, R.string.text_bumper, 6, 0, R.string.text_ctpat_17, 1, 2));
        // Drive shafts is a major entry here (index 6, entry 7). Shifting the minor entries before
        // it would move its index along with theirs.
        ctpat17.getMajorDefects().add(new InspectionPoint(6, R.string.text_drive_shafts, 7, 0, R.string.text_ctpat_17, 1, 2));
        ctpat17.getMajorDefects().add(new InspectionPoint(7, R.string.text_exhaust, 8, 0, R.string.text_ctpat_17, 1, 2));
        ctpat17.getMajorDefects().add(new InspectionPoint(8, R.string.text_fuel_tanks, 9, 0, R.string.text_ctpat_17, 1, 2));

        getElements().add(ctpat17);

        // The second group also uses 0 as its second argument, and its points pass 0 as their
        // fourth. Its eighteen minors take indices 9–26 and entries 10–27, and its seventeen
        // majors take indices 27–43 and entries 28–44.
        InspectionElement others = new InspectionElement(R.string.text_others, 0, 1, 2);
        others.getMinorDefects().add(new InspectionPoint(9, R.string.text_air_compressor, 10, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(10, R.string.text_battery, 11, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(11, R.string.text_body, 12, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(12, R.string.text_brakes, 13, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(13, R.string.text_clutch, 14, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(14, R.string.text_defroster_heater, 15, 0, R.string.text_others, 1, 2));
        // Fifth wheel is a minor entry here at entry 16, whereas the Canadian common groups list
        // text_fifth_wheel under major defects.
        others.getMinorDefects().add(new InspectionPoint(15, R.string.text_fifth_wheel, 16, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(16, R.string.text_frame_assembly, 17, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(17, R.string.text_horn, 18, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(18, R.string.text_mirrors, 19, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(19, R.string.text_oil_pressure, 20, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(20, R.string.text_rear_end, 21, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(21, R.string.text_safety_asset, 22, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(22, R.string.text_steering, 23, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(23, R.string.text_tire_chains, 24, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(24, R.string.text_trip_recorder, 25, 0, R.string.text_others, 1, 2));
        others.getMinorDefects().add(new InspectionPoint(25, R.string.text_windows, 26, 0, R.string.text_others, 1, 2));
        // The catch-all text_other entry closes the minor list at index 26 and entry 27.
        others.getMinorDefects().add(new InspectionPoint(26, R.string.text_other, 27, 0, R.string.text_others, 1, 2));

        // Majors pick up at index 27 and entry 28, continuing the same off-by-one pairing between
        // index and entry number.
        others.getMajorDefects().add(new InspectionPoint(27, R.string.text_air_lines, 28, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(28, R.string.text_belts_hoses, 29, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(29, R.string.text_brake_accessories, 30, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(30, R.string.text_brakes_service, 31, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(31, R.string.text_coupling_devices, 32, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(32, R.string.text_driver_line, 33, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(33, R.string.text_fluid_levels, 34, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(34, R.string.text_front_axle, 35, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(35, R.string.text_lights, 36, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(36, R.string.text_muffler, 37, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(37, R.string.text_radiator, 38, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(38, R.string.text_reflectors, 39, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(39, R.string.text_starter, 40, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(40, R.string.text_suspension_system, 41, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(41, R.string.text_transmission, 42, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(42, R.string.text_wheels_rims, 43, 0, R.string.text_others, 1, 2));
        others.getMajorDefects().add(new InspectionPoint(43, R.string.text_windshield_wipers, 44, 0, R.string.text_others, 1, 2));
        // The method's highest entry number is 44. No value from 45 to 66 appears in these
        // methods, and fillForCrane begins at 67.
        getElements().add(others);

    }
}
