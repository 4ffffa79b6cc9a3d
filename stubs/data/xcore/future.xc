{
  "jsbundle": "demo.js",
  "title": "Needs a newer engine",
  "apilevel": 12
}
