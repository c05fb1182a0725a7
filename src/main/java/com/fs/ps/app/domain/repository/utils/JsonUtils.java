/*
 * Wraps an injected Jackson ObjectMapper to turn objects into JSON text and to parse JSON text
 * into typed objects, maps and lists, including schedule info whose class depends on the schedule
 * type. Null or blank input returns null without parsing, except in convertObjectToMap, which
 * returns an empty map. @SneakyThrows lets Jackson's checked exceptions escape unchecked, but two
 * parsers catch failures and return null.
 */
package com.fs.ps.app.domain.repository.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.ScheduleModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JsonUtils {

	@Autowired
	private ObjectMapper objectMapper;

	@SneakyThrows
	public String convert(Object sourceObject) {
		return Objects.nonNull(sourceObject) ? objectMapper.writeValueAsString(sourceObject) : null;
	}

	// Recurring item schedules carry ItemRecurringInfo, every other type AutoReportInfo
	@SneakyThrows
	public Object convert(String scheduleInfo, ScheduleModel.ScheduleType type) {
		// A null type fails the equals check, so its text is parsed as AutoReportInfo.
		return StringUtils.isNoneBlank(scheduleInfo) ?
				(ScheduleModel.ScheduleType.ITEM_RECURRING.equals(type) ? this.convert(scheduleInfo, ScheduleModel.ItemRecurringInfo.class)
						: this.convert(scheduleInfo, ScheduleModel.AutoReportInfo.class))
				: null;
	}

	@SneakyThrows
	public <T> T convert(String sourceString, Class<T> classType) {
		return StringUtils.isNoneBlank(sourceString) ?
				objectMapper.readValue(sourceString, classType) : null;
	}

	@SneakyThrows
	public Map<String, Map<String,Object>> convertStringToMapOfMap(String sourceString){
		return StringUtils.isNoneBlank(sourceString) ?
				objectMapper.readValue(sourceString,  new TypeReference<Map<String, Map<String,Object>>>(){}) : null;
	}

	@SneakyThrows
	public Map<String, String> convertStringToMap(String sourceString) {
		return StringUtils.isNoneBlank(sourceString) ?
				objectMapper.readValue(sourceString, new TypeReference<Map<String, String>>() {
				}) : null;
	}
	
	@SneakyThrows
	public List<Map<String,Object>> convertStringToListOfMap(String sourceString) {
		// Unlike most sibling parsers, malformed JSON returns null here instead of throwing, so
		// callers cannot tell bad input from blank input.
		try {

			return StringUtils.isNoneBlank(sourceString) ?
					objectMapper.readValue(sourceString, new TypeReference<List<Map<String,Object>>>() {
					}) : null;
		} catch (Exception e) {
			return null;
		}
	}
	

	@SneakyThrows
	public Map<Long, String> convertStringToLongMap(String sourceString) {
		// JSON object keys are text, so Jackson parses each one into a Long: a key "12" becomes
		// 12L, and a non-numeric key makes the call throw.
		return StringUtils.isNoneBlank(sourceString) ?
				objectMapper.readValue(sourceString, new TypeReference<Map<Long, String>>() {
				}) : null;
	}
	
	@SneakyThrows
	public	Map<String, List<Map<String, Double>>> getJsonObjectFromJson(String locationJsonString) {
		try {
			if (!(StringUtils.isNotBlank(locationJsonString))) {
				return null;
			}
			// Underscores in the input are read as spaces
			locationJsonString = locationJsonString.replaceAll("_", " ");
			return objectMapper.readValue(locationJsonString,
					new TypeReference<Map<String, List<Map<String, Double>>>>() {
					});

		} catch (Exception ex) {
			return null;
		}
	}

	@SneakyThrows
	public Map<String, Object> convertObjectToMap(Object itemInfo) {
		// Null input yields an empty map rather than null, so callers can iterate the result
		// without a null check.
		return Objects.nonNull(itemInfo)? objectMapper.convertValue(itemInfo, new TypeReference<Map<String, Object>>(){}):
				Collections.emptyMap();
	}

	/**
	 * Returns the injected mapper itself, so any configuration change a caller makes affects every
	 * method here.
	 */
	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}
}
