package com.xm.cmycontrol.control

/**
 * adSources: ad source name -> posId, in the order the sources are tried.
 */
class FusionData(val advertisingModel: String, val time: Int, val adSources: Map<String, String>)

class Position(val marginLeft: Int, val marginTop: Int, val marginRight: Int, val marginBottom: Int)

class AdHolder(val fusionData: FusionData, val isStartSchedule: Boolean, val position: Position?)
