/*
 * Converts between the "$type" strings in MetadataTag JSON and concrete tag classes. When writing,
 * the id is "QS::MediaInfo::" followed by the simple class name. When reading, the id is looked up
 * in a fixed static table, and any id missing from it is read as UnknownTag. Jackson passes the
 * declared base type to init, and typeFromId then builds each subtype from that base.
 */
package com.elvora.qs.datatype.mediainfo;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Translates abstract type identifiers to concrete classes at runtime.
 */
class MetadataTagTypeIdResolver extends TypeIdResolverBase {
	/**
	 * Filled once by the static initializer. Each key must equal what idFromValue writes for its
	 * class so that values round-trip; for example, Title writes "QS::MediaInfo::Title", which
	 * maps back to Title. A new tag class needs its own entry here, or it will be read as
	 * UnknownTag.
	 */
	private static final Map<String, Class<?>> TAG_TYPE_MAP = new HashMap<>();
	static {
		TAG_TYPE_MAP.put("QS::MediaInfo::MediaType", MediaType.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Artist", Artist.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Title", Title.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Genre", Genre.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Theme", Theme.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Author", Author.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Description", Description.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Album", Album.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::MPAARating", MPAARating.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::SeriesTitle", SeriesTitle.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Composer", Composer.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Studio", Studio.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::LocationName", LocationName.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Geolocation", Geolocation.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::StationName", StationName.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Source", Source.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::TrackNumber", TrackNumber.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Year", Year.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::DiscNumber", DiscNumber.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Duration", Duration.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Episode", Episode.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::EpisodeName", EpisodeName.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Season", Season.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Width", Width.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::Height", Height.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::StarRating", StarRating.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::TVRating", TVRating.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::AlbumArt", AlbumArt.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::AlbumArtist", AlbumArtist.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::ProgramArt", ProgramArt.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::OriginalAirDate", OriginalAirDate.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::CreationDate", CreationDate.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::ReleaseDate", ReleaseDate.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::AirDate", AirDate.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::StartTime", StartTime.class);
		TAG_TYPE_MAP.put("QS::MediaInfo::ArtistInfo", ArtistInfo.class);
	}

	/**
	 * Assigned in init. typeFromId specializes this type, so init has to run before any id is
	 * resolved.
	 */
	private JavaType mBaseType = null;

	@Override
	public JsonTypeInfo.Id getMechanism() {
		// Agrees with the CUSTOM mechanism declared in MetadataTag's @JsonTypeInfo.
		return JsonTypeInfo.Id.CUSTOM;
	}

	@Override
	public String idFromValue(final Object obj) {
		// Uses the runtime class, so an AlbumArtist instance gives "QS::MediaInfo::AlbumArtist".
		return "QS::MediaInfo::" + obj.getClass().getSimpleName();
	}

	@Override
	public String idFromValueAndType(final Object obj, final Class<?> type) {
		// Ignores the type argument and takes the id from the value's own class.
		return idFromValue(obj);
	}

	@Override
	public void init(final JavaType baseType) {
		this.mBaseType = baseType;
	}

	@Override
	public JavaType typeFromId(final DatabindContext context, String id) {
		// The lookup is exact and case-sensitive, so an id that differs in spelling or case gives
		// null here.
		final Class<?> subType = TAG_TYPE_MAP.get(id);

		// Unregistered ids fall back to UnknownTag
		return TypeFactory.defaultInstance()
				.constructSpecializedType(mBaseType,
                                          (subType == null) ? UnknownTag.class : subType);
	}
}
