// { "framework": "Vue" }
// Placeholder for the launch page bundle (the real one is built from the app's Weex sources,
// which are not part of this checkout).
