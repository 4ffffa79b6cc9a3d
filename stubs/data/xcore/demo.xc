{
  "jsbundle": "demo.js",
  "title": "XCore demo",
  "apilevel": 9,
  "stableversion4android": 1
}
