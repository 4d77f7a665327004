/*
 * Root of every QS data type; it holds the one Jackson polymorphic type registry through which all
 * these types are written and read as JSON. A class listed here can be read back even where only
 * Base is the declared type, because its "$type" property names the concrete class. Classes
 * reached through the @JsonSubTypes of a listed class, such as those under Event, can be read the
 * same way. This is what lets FunctionInvocation.params, a Map<String, Base>, and the result of
 * FunctionInvocationResponse come back as their real classes. Writing goes through to_json, which
 * hands the instance to JSONSerializer's shared ObjectMapper.
 */
package com.elvora.qs.datatype;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elvora.qs.datatype.devicestatus.StatusBase;
import com.elvora.qs.datatype.mediainfo.ImageInfo;
import com.elvora.qs.datatype.mediainfo.Metadata;
import com.elvora.qs.datatype.mediainfo.MetadataTag;
import com.elvora.qs.datatype.primitives.PrimitivesBase;
import com.elvora.qs.datatype.qse.CECIRStartConfig;
import com.elvora.qs.datatype.qse.Command;
import com.elvora.qs.datatype.qse.CommandParam;
import com.elvora.qs.datatype.qse.ControlTypeTag;
import com.elvora.qs.datatype.qse.DoubleRangeValidator;
import com.elvora.qs.datatype.qse.EnumValidator;
import com.elvora.qs.datatype.qse.HistoryDeviceStatusEntry;
import com.elvora.qs.datatype.qse.IntRangeValidator;
import com.elvora.qs.datatype.qse.IoTChildAddress;
import com.elvora.qs.datatype.qse.QSAddress;
import com.elvora.qs.datatype.qse.QSDevice;
import com.elvora.qs.datatype.qse.QSDeviceDiscovery;
import com.elvora.qs.datatype.qse.QSDevicePairingInfo;
import com.elvora.qs.datatype.qse.QSHDMISignature;
import com.elvora.qs.datatype.qse.QSHostInfo;
import com.elvora.qs.datatype.qse.QSIPSetupInfo;
import com.elvora.qs.datatype.qse.QSIoTChildSetupInfo;
import com.elvora.qs.datatype.qse.QSMACSignature;
import com.elvora.qs.datatype.qse.QSRFConfig;
import com.elvora.qs.datatype.qse.QSRFPALPacketSimple;
import com.elvora.qs.datatype.qse.QSRFPALPacketUserver;
import com.elvora.qs.datatype.qse.QSRFPALProtocolUDP;
import com.elvora.qs.datatype.qse.QSRFSetupInfo;
import com.elvora.qs.datatype.qse.QSSSDPSignature;
import com.elvora.qs.datatype.qse.QSStartConfig;
import com.elvora.qs.datatype.qse.QSmDNSSignature;
import com.elvora.qs.datatype.qse.RFDataTag;
import com.elvora.qs.datatype.qse.RFInfo;
import com.elvora.qs.datatype.qse.resources.BinarySwitch;
import com.elvora.qs.datatype.qse.resources.Brightness;
import com.elvora.qs.datatype.qse.resources.ColorGamut;
import com.elvora.qs.datatype.qse.resources.ColorHSV;
import com.elvora.qs.datatype.qse.resources.ColorSpaceCoordinates;
import com.elvora.qs.datatype.qse.resources.ColorTemperature;
import com.elvora.qs.datatype.qse.resources.Coordinates;
import com.elvora.qs.datatype.qse.resources.Group;
import com.elvora.qs.datatype.qse.resources.LightEffects;
import com.elvora.qs.datatype.qse.resources.Location;
import com.elvora.qs.datatype.qse.resources.Scene;
import com.elvora.qs.datatype.qse.resources.SceneList;
import com.elvora.qs.datatype.qse.resources.SoftwareInfo;

/**
 * Each instance is written with an extra "$type" property holding its registered name, for example
 * "QS::Error" for Error. Reading uses that property to choose the class to build. With the default
 * mapper settings, a missing or unregistered "$type" makes reading fail with a Jackson
 * IOException, which JSONSerializer rethrows as QSException. This also applies when the target is
 * a concrete class such as Error, since it inherits this annotation.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "$type")
@JsonSubTypes({
		// Named entries use a "QS::" scheme with "::" between levels. Entries further down that
		// have no name take their type id from the listed class itself: its own @JsonTypeName, or
		// Jackson's default of the unqualified class name if it has none. Any @JsonSubTypes on
		// such a class, as on Event, is followed as well, so its subclasses join this registry.
		@JsonSubTypes.Type(name = "QS::Error", value = Error.class),
		@JsonSubTypes.Type(name = "QS::FunctionInvocation", value = FunctionInvocation.class),
        @JsonSubTypes.Type(name = "QS::FunctionInvocationResponse", value = FunctionInvocationResponse.class),

		@JsonSubTypes.Type(name = "QS::QSE::QSHostInfo", value = QSHostInfo.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSStartConfig", value = QSStartConfig.class),
		@JsonSubTypes.Type(name = "QS::QSE::CECIRStartConfig", value = CECIRStartConfig.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSRFPALPacketUserver", value = QSRFPALPacketUserver.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSRFPALPacketSimple", value = QSRFPALPacketSimple.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSRFPALProtocolUDP", value = QSRFPALProtocolUDP.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSRFConfig", value = QSRFConfig.class),
		@JsonSubTypes.Type(name = "QS::QSE::CommandParam", value = CommandParam.class),
		@JsonSubTypes.Type(name = "QS::QSE::IntRangeValidator", value = IntRangeValidator.class),
		@JsonSubTypes.Type(name = "QS::QSE::DoubleRangeValidator", value = DoubleRangeValidator.class),
		@JsonSubTypes.Type(name = "QS::QSE::EnumValidator", value = EnumValidator.class),
		@JsonSubTypes.Type(name = "QS::QSE::Command", value = Command.class),
		@JsonSubTypes.Type(name = "QS::ParamDescriptor", value = ParamDescriptor.class),
		@JsonSubTypes.Type(name = "QS::FunctionDescriptor", value = FunctionDescriptor.class),
		@JsonSubTypes.Type(name = "QS::QSE::ControlTypeTag", value = ControlTypeTag.class),

		@JsonSubTypes.Type(name = "QS::QSE::RFDataTag", value = RFDataTag.class),
		@JsonSubTypes.Type(name = "QS::QSE::RFInfo", value = RFInfo.class),

		@JsonSubTypes.Type(name = "QS::QSE::Address", value = QSAddress.class),
		@JsonSubTypes.Type(name = "QS::QSE::IoTChildAddress", value = IoTChildAddress.class),

		@JsonSubTypes.Type(name = "QS::QSE::QSIPSetupInfo", value = QSIPSetupInfo.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSRFSetupInfo", value = QSRFSetupInfo.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSIoTChildSetupInfo", value = QSIoTChildSetupInfo.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSDevicePairingInfo", value = QSDevicePairingInfo.class),

		@JsonSubTypes.Type(name = "QS::QSE::QSDeviceDiscovery", value = QSDeviceDiscovery.class),

		@JsonSubTypes.Type(name = "QS::QSE::QSSSDPSignature", value = QSSSDPSignature.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSmDNSSignature", value = QSmDNSSignature.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSMACSignature", value = QSMACSignature.class),
		@JsonSubTypes.Type(name = "QS::QSE::QSHDMISignature", value = QSHDMISignature.class),

		@JsonSubTypes.Type(name = "QS::QSE::QSDevice", value = QSDevice.class),

		@JsonSubTypes.Type(name = "QS::QSE::HistoryDeviceStatusEntry", value = HistoryDeviceStatusEntry.class),

		@JsonSubTypes.Type(value = PrimitivesBase.class),

		@JsonSubTypes.Type(value = Event.class),

		@JsonSubTypes.Type(value = Metadata.class),
		@JsonSubTypes.Type(value = MetadataTag.class),
		@JsonSubTypes.Type(value = ImageInfo.class),

		@JsonSubTypes.Type(value = StatusBase.class),

		@JsonSubTypes.Type(name = "QS::Resources::Basic::Group", value = Group.class),
		@JsonSubTypes.Type(name = "QS::Resources::Basic::Location", value = Location.class),

		@JsonSubTypes.Type(name = "QS::Resources::Basic::Scene", value = Scene.class),
		@JsonSubTypes.Type(name = "QS::Resources::Basic::SceneList", value = SceneList.class),

		@JsonSubTypes.Type(name = "QS::Resources::Special::SoftwareInfo", value = SoftwareInfo.class),
		@JsonSubTypes.Type(name = "QS::Resources::Basic::BinarySwitch", value = BinarySwitch.class),
		@JsonSubTypes.Type(name = "QS::Resources::Basic::Brightness", value = Brightness.class),
		@JsonSubTypes.Type(name = "QS::Resources::Basic::ColorHSV", value = ColorHSV.class),
		@JsonSubTypes.Type(name = "QS::Resources::Basic::ColorTemperature", value = ColorTemperature.class),
		@JsonSubTypes.Type(name = "QS::Resources::Basic::ColorSpaceCoordinates", value = ColorSpaceCoordinates.class),
		@JsonSubTypes.Type(name = "QS::Resources::Coordinates", value = Coordinates.class),
		@JsonSubTypes.Type(name = "QS::Resources::ColorGamut", value = ColorGamut.class),
		@JsonSubTypes.Type(name = "QS::Resources::Special::LightEffects", value = LightEffects.class)
})
public abstract class Base {
	// Returns the JSON text for this object, including its "$type" property. Any
	// JsonProcessingException from the mapper arrives wrapped as a QSException, so callers deal
	// with one checked type for both writing and reading.
	public String to_json() throws QSException {
		// Delegating keeps a single ObjectMapper for the whole hierarchy, so any mapper
		// configuration in JSONSerializer applies to to_json and to every from_json alike.
		return JSONSerializer.to_json(this);
	}

}
