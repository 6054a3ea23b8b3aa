// Placeholder for the script shared by every Weex bundle (the real one is built from the app's
// Weex sources, which are not part of this checkout).
var __shine_base = true;
