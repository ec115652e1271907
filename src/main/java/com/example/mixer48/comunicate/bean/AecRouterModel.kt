/*
 * Holds echo-cancellation settings: far-end and near-end bytes, delay, reverb and noise-reduction
 * switches.
 */
package com.example.mixer48.comunicate.bean

class AecRouterModel {
    var FarEnd = ByteArray(4)

    var NearEnd = ByteArray(4)

    //回声延迟AEC延迟
    var AecDelay: Byte = 0

    var ReverbEnable: Byte = 0

    var Revs = ByteArray(4)

    var NoiseReduceEnable: Byte = 0

    //噪声降低
    var NoiseReduceGrade: Byte = 0
}
