// { "framework": "Vue" }
// Placeholder for the detail page bundle (the real one is built from the app's Weex sources,
// which are not part of this checkout).
