/*
 * Maps REST routes onto the framework. /api/{entity} routes go to BizApiManager with the entity
 * name from the path. /datasource routes go to the option-list manager, and /upload and /file go
 * to UploadService. Each handler only forwards its inputs. JSON results are wrapped by
 * ResponseEntityHelper into a ResponseEntity of ApiOutput. export, upload and readFile instead
 * return their own types or write to the response directly.
 */
package com.mimevan.example;

import com.mimevan.framework.baselib.web.WebUtils;
import com.mimevan.framework.coreapi.BizApiManager;
import com.mimevan.framework.coreapi.ResponseEntityHelper;
import com.mimevan.framework.coreservice.export.ExportCondition;
import com.mimevan.framework.coreservice.file.FileUploadResult;
import com.mimevan.framework.coreservice.file.UploadService;
import com.mimevan.framework.middletier.base.IDataSourceManager;
import com.mimevan.framework.model.ApiOutput;
import com.mimevan.framework.model.SearchCondition;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

/**
 * Hands requests to the framework: the generic entity API, the option lists and the uploads.
 */
@RestController
public class ApiController {
	@Autowired
	private BizApiManager bizApiManager;
	@Autowired
	private IDataSourceManager dataSourceManager;
	@Autowired
	private UploadService uploadService;

	/**
	 * SearchCondition has no annotation, so Spring binds it from query parameters such as
	 * index=0&size=100.
	 */
	@GetMapping("/api/{entity}")
	public ResponseEntity<ApiOutput> search(HttpServletRequest request, SearchCondition sc, @PathVariable String entity) {
		return ResponseEntityHelper.getResponseEntity(bizApiManager.search(request, sc, entity));
	}

	/**
	 * The body is passed on as raw JSON text, and parsing happens in the manager; malformed JSON
	 * comes back as a PARAM_ERROR code.
	 */
	@PostMapping("/api/{entity}")
	public ResponseEntity<ApiOutput> create(@RequestBody String data, @PathVariable String entity) {
		return ResponseEntityHelper.getResponseEntity(bizApiManager.create(data, entity));
	}

	/**
	 * The literal "export" segment is more specific than {id}, so Spring routes /api/x/export here
	 * and not to read.
	 */
	@GetMapping("/api/{entity}/export")
	public ModelAndView export(HttpServletRequest request, ExportCondition ec, @PathVariable String entity) {
		return bizApiManager.export(request, ec, entity);
	}

	@GetMapping("/api/{entity}/{id}")
	public ResponseEntity<ApiOutput> read(HttpServletRequest request, @PathVariable String entity, @PathVariable String id) {
		return ResponseEntityHelper.getResponseEntity(bizApiManager.read(request, entity, id));
	}

	@PutMapping("/api/{entity}/{id}")
	public ResponseEntity<ApiOutput> update(@RequestBody String data, @PathVariable String entity, @PathVariable String id) {
		return ResponseEntityHelper.getResponseEntity(bizApiManager.update(data, entity, id));
	}

	@DeleteMapping("/api/{entity}/{id}")
	public ResponseEntity<ApiOutput> delete(HttpServletRequest request, @PathVariable String entity, @PathVariable String id) {
		return ResponseEntityHelper.getResponseEntity(bizApiManager.delete(request, entity, id));
	}

	@GetMapping("/datasource/{name}")
	public ResponseEntity<ApiOutput> list(HttpServletRequest request, @PathVariable String name) {
		// All query parameters go along as a map for filtering, for example province=<id> on
		// GovOrg. The cast makes the call bind to the getResponseEntity overload that accepts
		// Object.
		return ResponseEntityHelper.getResponseEntity((Object) dataSourceManager.getList(name, WebUtils.getRequestParams(request)));
	}

	@GetMapping("/datasource/{name}/full")
	public ResponseEntity<ApiOutput> fullList(@PathVariable String name) {
		return ResponseEntityHelper.getResponseEntity((Object) dataSourceManager.getFullList(name));
	}

	/** UEditor reads the result itself: state, url, title, original, type, size. */
	@PostMapping("/upload")
	public FileUploadResult upload(HttpServletRequest request) {
		// Returned as the body directly, without an ApiOutput wrapper.
		return uploadService.uploadByUEditor(request);
	}

	/**
	 * The .+ pattern keeps the dot and extension in name; otherwise Spring can strip a trailing
	 * extension from a path variable.
	 */
	@GetMapping("/file/{name:.+}")
	public void readFile(@PathVariable String name, HttpServletResponse response) {
		uploadService.readFile(name, response);
	}

	@DeleteMapping("/file/{name:.+}")
	public ResponseEntity<ApiOutput> deleteFile(@PathVariable String name) {
		uploadService.deleteFile(name);
		// The no-argument form is used because a delete returns no data.
		return ResponseEntityHelper.getResponseEntity();
	}
}
