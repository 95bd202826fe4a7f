package com.pribenia.hopex.assessment;

import com.pribenia.standin.Launcher;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** A copy of examples/assessment.json in a temp folder, on which jobs run through the launcher. */
public class Repo
{
	public final Path file;

	public Repo() throws IOException
	{
		Path dir = Files.createTempDirectory("assessment");
		file = dir.resolve("assessment.json");
		Files.copy(Paths.get("../examples/assessment.json"), file);
	}

	/** Runs class.method on the copy with the given launcher options; returns what it printed. */
	public String run(String cls, String method, String... options)
	{
		String[] args = new String[options.length + 5];
		args[0] = file.toString();
		args[1] = "com.pribenia.hopex.assessment." + cls;
		args[2] = method;
		args[3] = "--set";
		args[4] = "dataPath=" + file.getParent() + "/";
		System.arraycopy(options, 0, args, 5, options.length);
		return Launcher.run(args);
	}

	/** The saved repository file as text. */
	public String saved() throws IOException
	{
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** A file of the data folder as text. */
	public String data(String name) throws IOException
	{
		return new String(Files.readAllBytes(file.resolveSibling(name)), StandardCharsets.UTF_8);
	}

	/** The saved object of that id (its "~" and 12 characters). */
	public JsonNode object(String id) throws IOException
	{
		for (JsonNode o : new ObjectMapper().readTree(file.toFile()).path("objects"))
			if (o.path("id").asText().startsWith(id)) return o;
		throw new AssertionError("no saved object " + id);
	}

	/** The ids (without labels) that the saved object holds under the end of that id. */
	public List<String> links(String id, String end) throws IOException
	{
		List<String> ids = new ArrayList<String>();
		for (java.util.Iterator<String> it = object(id).path("links").getFieldNames(); it.hasNext();) {
			String key = it.next();
			if (key.startsWith(end))
				for (JsonNode t : object(id).path("links").path(key))
					ids.add((t.isObject() ? t.path("id") : t).asText().substring(0, 13));
		}
		return ids;
	}
}
